package com.google.android.gms.tasks;

// Stand-in for Play services' OnCompleteListener (see Task.java beside it).

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
