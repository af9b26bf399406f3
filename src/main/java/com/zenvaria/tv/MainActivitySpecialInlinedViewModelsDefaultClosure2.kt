/*
 * Returns the activity's ViewModelStore on each call, so view models obtained through it live in
 * that store.
 */
package com.zenvaria.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class MainActivitySpecialInlinedViewModelsDefaultClosure2(
    private val viewModel: ComponentActivity
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore = viewModel.viewModelStore
}
