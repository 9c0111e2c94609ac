package edu.torneto.bmi.ivi.dicomdataservice.submission;

/**
 * The request bean of a submission.
 */
public class SubmissionInformation {
}
