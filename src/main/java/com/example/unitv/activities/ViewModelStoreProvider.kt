/*
 * Wraps the activity's viewModelStore as a function, so the store is looked up only when the
 * function is invoked.
 */
package com.example.unitv.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * a [ViewModelStore] from [activity].
 */
class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
