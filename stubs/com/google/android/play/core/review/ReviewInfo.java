// Stand-in for Play in-app review 1.x (Play's review service can't be had here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
