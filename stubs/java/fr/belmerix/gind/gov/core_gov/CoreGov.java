// Stand-in for the client of the core server (a server that cannot be had here): only the member
// that the deduction calls. InMemoryGov implements it.
package fr.belmerix.gind.gov.core_gov;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;

public interface CoreGov {

	/**
	 * The model held in this knowledge space.
	 */
	GJaxbGenericModel getModel(GJaxbSelectedKnowledgeSpace selectedKnowledgeSpace) throws Exception;
}
