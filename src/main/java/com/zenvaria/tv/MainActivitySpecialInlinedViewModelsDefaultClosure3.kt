package com.zenvaria.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

// Prefers the caller's extras and falls back to the activity's defaults.
class MainActivitySpecialInlinedViewModelsDefaultClosure3(
    private val extrasProducer: (() -> CreationExtras)?,
    private val viewModel: ComponentActivity
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    /**
     * A null producer, not a null result, triggers the fallback; the producer's return type is
     * non-null.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: viewModel.defaultViewModelCreationExtras
}
