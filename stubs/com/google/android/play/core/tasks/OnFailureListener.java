// Stand-in for Play Core 1.x tasks (Play services can't be had here).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
