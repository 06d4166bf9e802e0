// Stand-in for the client of the models server (a server that cannot be had here): only the
// member that the deduction calls. InMemoryGov implements it.
package fr.belmerix.gind.gov.models_gov;

public interface ModelsGov {

	/**
	 * Adds the nodes and edges of the model into the knowledge space.
	 */
	void publishSyncModel(GJaxbPublishSyncModel request) throws Exception;
}
