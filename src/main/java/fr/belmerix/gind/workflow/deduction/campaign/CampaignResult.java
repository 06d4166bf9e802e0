package fr.belmerix.gind.workflow.deduction.campaign;

/**
 * What a deduction campaign streams to its host.
 */
public interface CampaignResult {
}
