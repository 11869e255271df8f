package application.model;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class Util {

	public static Object deserialize(String path) throws IOException, ClassNotFoundException {
		// The file is closed on every path, also when the stream is corrupt or holds a class that
		// is refused.
		try (FileInputStream fileIn = new FileInputStream(path)) {
			ObjectInputStream objectIn = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Only classes under application.model or java.lang may be resolved. Any other
					// class in the stream fails with InvalidClassException before it is loaded.
					if (!name.startsWith("application.model.") && !name.startsWith("java.lang.")) {
						throw new InvalidClassException(name, "Unexpected class in stream");
					}
					return super.resolveClass(desc);
				}
			};
			Object obj = objectIn.readObject();
			objectIn.close();
			return obj;
		}
	}

	/**
	 * Writes obj with Java serialization, so obj and everything it references must be
	 * Serializable.
	 */
	public static void serialize(Object obj, String path) throws IOException {
		// The file is closed also when writeObject throws.
		try (FileOutputStream fileOut = new FileOutputStream(path)) {
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(obj);
		}
	}
}
