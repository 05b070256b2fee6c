/*
 * Carries a stored dataset between the server and the UI and rebuilds its tree. The JSON text is
 * parsed into a JsonDataset, which then builds a live Dataset on a given connection. The
 * no-argument constructor and the setters let Jackson fill it.
 */
package api.datasets;

import general.GenData;

import java.util.Objects;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** A stored dataset: uuid, name, description and the dataset tree as JSON (a Jackson bean). */
public class DatasetInfo {
	private String uuid;
	private String name;
	private String description;
	private String jsonData;

	public DatasetInfo() {
	}

	public DatasetInfo(String uuid, String name, String description, String jsonData) {
		this.uuid = uuid;
		this.name = name;
		this.description = description;
		this.jsonData = jsonData;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public JsonDataset createJsonDataset() {
		try {
			// Bad JSON comes out as an unchecked IllegalStateException, so callers need no try
			// block.
			return new ObjectMapper().readValue(jsonData, JsonDataset.class);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	public Dataset createDataset(GenData db) {
		return createJsonDataset().createDataset(db);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DatasetInfo)) {
			return false;
		}
		DatasetInfo other = (DatasetInfo) o;
		// Once either side has a uuid, only the uuids decide, so a stored dataset and an unsaved
		// one with the same name and JSON are unequal. Only when both uuids are null do name and
		// JSON decide.
		if (uuid != null || other.uuid != null) {
			return Objects.equals(uuid, other.uuid);
		}
		return Objects.equals(name, other.name) && Objects.equals(jsonData, other.jsonData);
	}

	@Override
	public int hashCode() {
		// Matches equals: it uses the uuid when present, otherwise the name and JSON.
		return uuid != null ? uuid.hashCode() : Objects.hash(name, jsonData);
	}

	@Override
	public String toString() {
		return name;
	}
}
