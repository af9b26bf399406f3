/*
 * Supplies the activity's default ViewModelProvider factory lazily, reading it only when invoked
 * rather than when the closure is built.
 */
package com.zenvaria.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class MainActivitySpecialInlinedViewModelsDefaultClosure(
    private val viewModel: ComponentActivity
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = viewModel.defaultViewModelProviderFactory
}
