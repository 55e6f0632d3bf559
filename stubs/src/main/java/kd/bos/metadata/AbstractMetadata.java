/*
 * Stand-in for the host platform's AbstractMetadata: the properties that every metadata has, its
 * model type, and the design-table row it is stored in. Serialized with its class, so a stored
 * metadata reads back as itself.
 */
package kd.bos.metadata;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangItemBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "class")
public abstract class AbstractMetadata {
  private String id;
  private LocaleString name;
  private String devType;
  private int subSysId;
  private String bizappId;
  private String isv;
  private Date modifyDate;
  /** The metadata this one inherits from. */
  private String parentId;
  /** The metadata this one extends. */
  private String masterId;

  public abstract String getModelType();

  /**
   * The design-table row that stores this metadata, with its columns filled but for the data.
   */
  public abstract AbstractDesignMeta getDesignMeta();

  /**
   * The metadata's locale values, one map of property name to value each.
   */
  public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
    LangItemBuilder builder = new LangItemBuilder(new MetadataSerializer(getModelType()).getBinder());
    builder.builderResouces(this, null);
    return builder.getLocaleItemValues();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public LocaleString getName() {
    return name;
  }

  public void setName(LocaleString name) {
    this.name = name;
  }

  public String getDevType() {
    return devType;
  }

  public void setDevType(String devType) {
    this.devType = devType;
  }

  public void setSubSysId(int subSysId) {
    this.subSysId = subSysId;
  }

  public String getBizappId() {
    return bizappId;
  }

  public void setBizappId(String bizappId) {
    this.bizappId = bizappId;
  }

  public String getIsv() {
    return isv;
  }

  public Date getModifyDate() {
    return modifyDate;
  }

  public void setModifyDate(Date modifyDate) {
    this.modifyDate = modifyDate;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getMasterId() {
    return masterId;
  }

  public void setMasterId(String masterId) {
    this.masterId = masterId;
  }
}
