/*
 * Pairs a deduced Solution with its deduction report as one CampaignResult, so whoever reads the
 * campaign results gets the domain solution and its report together.
 */
package fr.belmerix.gind.workflow.deduction.campaign;

import fr.belmerix.gind.workflow.deduction.domain.collaborative.process.nodes.Solution;
import fr.belmerix.gind.workflow.report.GJaxbDeductionReport;

public class ScenarioResult implements CampaignResult {

	private Solution solution;
	private GJaxbDeductionReport deductionReport;

	public ScenarioResult(Solution solution, GJaxbDeductionReport deductionReport) {
		this.solution = solution;
		this.deductionReport = deductionReport;
	}

	public Solution getSolution() {
		return solution;
	}

	public GJaxbDeductionReport getDeductionReport() {
		return deductionReport;
	}
}
