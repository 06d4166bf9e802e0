/*
 * Wraps a progression report as a CampaignResult, letting progress updates share the campaign
 * results queue with errors and scenarios.
 */
package fr.belmerix.gind.workflow.deduction.campaign;

import fr.belmerix.gind.workflow.report.GJaxbProgressionReport;

public class ProgressResult implements CampaignResult {

	private GJaxbProgressionReport progressionReport;

	public ProgressResult(GJaxbProgressionReport progressionReport) {
		this.progressionReport = progressionReport;
	}

	public GJaxbProgressionReport getProgressionReport() {
		return progressionReport;
	}
}
