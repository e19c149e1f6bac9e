package app.ui2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Each getter returns a new lambda that reads the activity only when invoked, so ViewModels are
 * scoped to the activity and shared between its fragments.
 */
val Fragment.sCreationExtrasProducer: () -> CreationExtras
    get() = {
        requireActivity().defaultViewModelCreationExtras
    }
/**
 * Calling these before the fragment is attached throws from requireActivity.
 */
val Fragment.sFactoryProducer: () -> ViewModelProvider.Factory
    get() = {
        // Returns the default ViewModelProvider.Factory associated with this activity
        requireActivity().defaultViewModelProviderFactory
    }
val Fragment.sStoreProducer: () -> ViewModelStore
    get() = {
        // Returns the default ViewModelStore associated with this activity
        requireActivity().viewModelStore
    }
