/*
 * Stand-in for the host platform's IMetadataDaoPlugIn: how metadata of one model type is stored.
 * The plain save writes each metadata's XML into its design-table row.
 */
package kd.bos.metadata.dao;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;

public interface IMetadataDaoPlugIn {
  default void save(AbstractMetadata[] metadatas) {
    for (AbstractMetadata metadata : metadatas) {
      AbstractDesignMeta row = metadata.getDesignMeta();
      row.setId(metadata.getId());
      row.setData(new MetadataSerializer(metadata.getModelType()).buildDiffXml(metadata, null, false));
      BusinessDataWriter.save(OrmUtils.getDataEntityType(row.getClass()), new Object[] { row });
    }
  }

  default void afterReadMeta(AbstractMetadata meta) {
  }
}
