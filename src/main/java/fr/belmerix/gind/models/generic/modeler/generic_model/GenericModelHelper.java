package fr.belmerix.gind.models.generic.modeler.generic_model;

import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericModelHelper {

	/**
	 * Returns the first property of this name, or null.
	 */
	public static GJaxbProperty findProperty(String name, List<GJaxbProperty> properties) {
		// An empty list gives null. The name must not be null.
		for (GJaxbProperty property : properties) {
			if (name.equals(property.getName())) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Turns each {"name", "value"} object into a property. A value that is a JSON object keeps
	 * its JSON text.
	 */
	public static List<GJaxbProperty> convertJSONArrayToPropertyList(JSONArray array) {
		List<GJaxbProperty> properties = new ArrayList<GJaxbProperty>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			GJaxbProperty property = new GJaxbProperty();
			// A missing "name" or "value" throws a JSONException. A number value becomes its text,
			// and a JSON null the text "null".
			property.setName(object.getString("name"));
			property.setValue(object.get("value").toString());
			properties.add(property);
		}
		return properties;
	}
}
