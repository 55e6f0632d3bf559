/*
 * Stand-in for the host platform's MetadataWriter: hands a save to the DAO plug-in that a module
 * registers for the model type in META-INF/metadata-dao-plugins.properties, or to the plain one.
 */
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.metadata.AbstractMetadata;

public class MetadataWriter {
  private static final Properties PLUG_INS = loadPlugIns();

  private final String modelType;

  public MetadataWriter(String modelType) {
    this.modelType = modelType;
  }

  public Map<String, Object> save(AbstractMetadata[] metadatas) {
    getDaoPlugIn(modelType).save(metadatas);
    Map<String, Object> result = new HashMap<>();
    result.put("success", true);
    return result;
  }

  static IMetadataDaoPlugIn getDaoPlugIn(String modelType) {
    String className = PLUG_INS.getProperty(modelType);
    if (className == null) {
      return new IMetadataDaoPlugIn() {
      };
    }
    try {
      return (IMetadataDaoPlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Properties loadPlugIns() {
    Properties plugIns = new Properties();
    try (InputStream in = MetadataWriter.class.getResourceAsStream("/META-INF/metadata-dao-plugins.properties")) {
      if (in != null) {
        plugIns.load(in);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return plugIns;
  }
}
