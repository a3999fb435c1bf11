/*
 * Stand-in for the platform's persistence service: keeps every entity's field map, by type and
 * name, in one serialized file (framework property persistence.file).
 */
package stubs.platform;

import com.welvera.osgi.fw.persistence.service.Entity;
import com.welvera.osgi.fw.persistence.service.PersistenceService;
import com.welvera.osgi.fw.persistence.service.exception.PersistenceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FilePersistenceService implements PersistenceService {

	private final File file;

	FilePersistenceService(File file) {
		this.file = file;
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getEntity(String type, String name) throws PersistenceException {
		Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		Map<String, Object> fields = load().get(type + "/" + name);
		if (fields != null) {
			result.put(name, fields);
		}
		return result;
	}

	@Override
	public synchronized void addOrUpdateEntity(Entity entity) throws PersistenceException {
		HashMap<String, Map<String, Object>> entities = load();
		entities.put(entity.getEntityType() + "/" + entity.getEntityName(), new HashMap<String, Object>(entity.toMap()));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(entities);
		} catch (IOException e) {
			throw new PersistenceException("Unable to write " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Map<String, Object>> load() throws PersistenceException {
		if (!file.exists()) {
			return new HashMap<String, Map<String, Object>>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (HashMap<String, Map<String, Object>>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new PersistenceException("Unable to read " + file, e);
		}
	}
}
