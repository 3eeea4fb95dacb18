package net.daum.mf.common.data.xml;

/**
 * One attribute variant of a mapping node: a tag whose attribute attrName equals attrValue is
 * mapped with attrNode instead of the plain node.
 */
public class XmlAttributeNode {

    private String attrName;

    private String attrValue;

    private XmlMappingNode attrNode;

    public XmlAttributeNode() {
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public XmlMappingNode getAttrNode() {
        return attrNode;
    }

    public void setAttrNode(XmlMappingNode attrNode) {
        this.attrNode = attrNode;
    }
}
