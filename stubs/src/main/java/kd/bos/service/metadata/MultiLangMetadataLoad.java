/*
 * Stand-in for the host platform's MultiLangMetadataLoad service; the module only names its logger after it.
 */
package kd.bos.service.metadata;

public class MultiLangMetadataLoad {
}
