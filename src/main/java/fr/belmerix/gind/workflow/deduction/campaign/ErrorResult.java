/*
 * Wraps an error report as a CampaignResult so it can travel through a queue of campaign results
 * beside other result kinds.
 */
package fr.belmerix.gind.workflow.deduction.campaign;

import fr.belmerix.gind.workflow.report.GJaxbErrorReport;

public class ErrorResult implements CampaignResult {

	private GJaxbErrorReport errorReport;

	public ErrorResult(GJaxbErrorReport errorReport) {
		this.errorReport = errorReport;
	}

	public GJaxbErrorReport getErrorReport() {
		return errorReport;
	}
}
