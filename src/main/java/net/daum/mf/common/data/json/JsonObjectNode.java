package net.daum.mf.common.data.json;

/**
 * One attribute variant of a mapping node: when the object's key objectName holds objectValue,
 * the node set with setAttrNode is used instead of the plain one.
 */
public class JsonObjectNode {

    private String objectName;

    private String objectValue;

    private JsonMappingNode objectNode;

    public JsonObjectNode() {
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectValue() {
        return objectValue;
    }

    public void setObjectValue(String objectValue) {
        this.objectValue = objectValue;
    }

    public JsonMappingNode getObjectNode() {
        return objectNode;
    }

    public void setAttrNode(JsonMappingNode objectNode) {
        this.objectNode = objectNode;
    }
}
