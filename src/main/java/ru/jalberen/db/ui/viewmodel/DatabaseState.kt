/*
 * Load status a view observes: processing during a database read, done otherwise.
 */
package ru.jalberen.db.ui.viewmodel

sealed class DatabaseState {
    object DBStateDone : DatabaseState()
    object DBStateProcessing : DatabaseState()
}
