/*
 * Callback contract that hands a listener the star count of a submitted review.
 */
package com.norvatec.fileshare.apprater;

public interface ReviewListener {
    void onReview(int stars);
}
