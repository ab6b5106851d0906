/*
 * Callback contract that hands a listener the star count of a negative review.
 */
package com.norvatec.fileshare.apprater;

public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
