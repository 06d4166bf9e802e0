/*
 * Keeps one Jackson mapper, configured once in the private constructor, and shares it through a
 * lazily created singleton so marshall and unmarshall always use the same settings.
 */
package fr.belmerix.gind.marshaller;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule;

/**
 * Reads and writes the JAXB classes as JSON whose single key is the name of the root element,
 * for example { "potentialitiesManagement": {...} }.
 */
public class JSONJAXBContext {

	private static JSONJAXBContext INSTANCE = null;

	private final ObjectMapper mapper = new ObjectMapper();

	private JSONJAXBContext() {
		// Lets Jackson take property and root names from the JAXB annotations.
		mapper.registerModule(new JakartaXmlBindAnnotationModule());
		mapper.enable(DeserializationFeature.UNWRAP_ROOT_VALUE);
		mapper.enable(SerializationFeature.WRAP_ROOT_VALUE);
		// Null fields are left out of the written JSON instead of appearing as null.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}

	public static synchronized JSONJAXBContext getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JSONJAXBContext();
		}
		return INSTANCE;
	}

	public <T> T unmarshall(String json, Class<T> clazz) throws Exception {
		return mapper.readValue(json, clazz);
	}

	public String marshall(Object object) throws Exception {
		return mapper.writeValueAsString(object);
	}
}
