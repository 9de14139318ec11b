/*
 * Builds PatientListViewModel with the repository and the new-patients-first flag passed in here,
 * so the ViewModel provider can create it.
 */
package ru.jalberen.db.ui.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.jalberen.db.repository.Repository;

/**
 * Factory for creating {@link PatientListViewModel} with a constructor that takes a {@link Repository}.
 */
public class PatientListViewModelFactory implements ViewModelProvider.Factory {
    private final Repository repository;
    /**
     * May be null; it is passed on unchanged.
     */
    private final Boolean newPatientsFirstMode;

    public PatientListViewModelFactory(Repository _repository, Boolean _newPatientsFirstMode) {
        this.repository = _repository;
        this.newPatientsFirstMode = _newPatientsFirstMode;
    }
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass){
        // Also true when a supertype of PatientListViewModel, such as ViewModel, is requested.
        if (modelClass.isAssignableFrom(PatientListViewModel.class)) {
            return (T) new PatientListViewModel(repository, newPatientsFirstMode);
        }
        // Any unrelated class fails at once, and the message names that class.
        throw new IllegalArgumentException("Unknown ViewModel class ["+modelClass+"]");
    }
}
