/*
 * Keeps a searchable patient list for a screen and reloads it from the repository when the filter
 * or the new-first ordering changes. A filter change drives a switchMap that launches a load on
 * the main thread. Every load, including those after a delete or refresh, marks the state
 * processing, then done, then posts the list.
 */
package ru.jalberen.db.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import ru.jalberen.db.mc_object.McPatient
import ru.jalberen.db.repository.Repository
import ru.jalberen.db.ui.viewmodel.DatabaseState.DBStateDone
import ru.jalberen.db.ui.viewmodel.DatabaseState.DBStateProcessing

class PatientListViewModel(private var repository: Repository, newPatientsFirstMode: Boolean) : ViewModel() {
    /**
     * SupervisorJob keeps one failed load from cancelling the whole scope, the empty handler
     * silently drops exceptions, and Main.immediate lets the direct .value writes below run on the
     * main thread.
     */
    private val coroutineContext : CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler{_, _ -> }
    private val viewModelScope = CoroutineScope(coroutineContext)

    private val patientListLoc = MutableLiveData<List<McPatient>>()

    private val filter = MutableLiveData<String>()

    private val _dbState: MutableLiveData<DatabaseState> = MutableLiveData(DBStateDone)
    val mDatabaseState: LiveData<DatabaseState>
        get() = _dbState

    private val newPatientsFirstMode = MutableLiveData<Boolean>()

    init {
        this.newPatientsFirstMode.value = newPatientsFirstMode
        // Observers see processing from creation until the first load finishes.
        _dbState.value = DBStateProcessing
    }

    /**
     * Each filter change starts a load and returns the same source; this only runs while
     * patientList has an active observer.
     */
    private val patientList: LiveData<List<McPatient>> = Transformations.switchMap(filter) {
        doUpdate()
        patientListLoc
    }

    fun getData(): LiveData<List<McPatient>> {
        // Resets the search to empty, so each call reloads the unfiltered list.
        filter.value = ""
        return patientList
    }


    fun setFilter(searchString: String) {
        filter.postValue(searchString)
    }

    fun getFilter(): String? {
        return filter.value
    }

    fun setNewPatientsFirstMode(patientsFirstMode: Boolean) {
        // Posted before the filter, so the reload triggered by re-posting the current filter reads
        // the new mode.
        newPatientsFirstMode.postValue(patientsFirstMode)
        setFilter(filter.value ?: "")
    }

    fun refresh() {
        doUpdate()
    }

    fun deletePatient(patientID : Long) {
        viewModelScope.launch {
            repository.deletePatient(patientID)
            rereadList()
        }
    }

    private var updateJob: Job? = null

    private fun doUpdate() {
        // A superseded load is cancelled rather than left running beside the new one; deletes are
        // not tracked here, so this never cancels them.
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            rereadList()
        }
    }
    private suspend fun rereadList() {
        _dbState.value = DBStateProcessing
        // Filter is still null if getData has not been called yet.
        val patientList = repository.getPatientList(newPatientsFirstMode.value ?: false, filter.value)
        _dbState.value = DBStateDone
        patientListLoc.postValue(patientList)
    }

    override fun onCleared() {
        super.onCleared()
        clearScope()
    }

    private fun clearScope() {
        viewModelScope.cancel()
    }
}
