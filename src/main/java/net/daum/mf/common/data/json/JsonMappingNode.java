/*
 * Builds a tree of mapping nodes that tie JSON keys to class members. A custom node carries a
 * target class, and a value node maps one key to one property name. Children are kept in insertion
 * order and also in a map keyed by data name, and each child added gets this node as parent.
 * Variants registered through setAttributeNode copy the current children and receive every later
 * child too. getNodeWithAttributes then picks a variant by matching a parser attribute, or falls
 * back to this node.
 */
package net.daum.mf.common.data.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.daum.mf.common.data.mapping.MappingNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlPullParser;

public class JsonMappingNode extends MappingNode {

    public static final int NODE_TYPE_CUSTOM = 1;

    /**
     * @deprecated {@link #NODE_TYPE_VALUE} 사용
     */
    @Deprecated
    public static final int NODE_TYPE_ATTRIBUTE = 2;
    /**
     * @deprecated {@link #NODE_TYPE_VALUE} 사용
     */
    @Deprecated
    public static final int NODE_TYPE_ELEMENT = 3;

    /**
     * 키,밸류 매핑시 밸류를 나타내는 타입. (이전 ELEMENT/ATTRIBUTE)
     */
    public static final int NODE_TYPE_VALUE = 3;
    private static Log log = LogFactory.getLog(JsonMappingNode.class);

    protected JsonMappingNode parent;

    protected int type;

    protected List<JsonMappingNode> subNodes;

    protected Map<String, JsonMappingNode> subNodeMap;

    // DESER - Attribute 관련
    protected List<JsonObjectNode> attributeNodes;

    /**
     * A node built with a class is always of the custom type.
     */
    public JsonMappingNode(String name, String dataName, Class< ? > cls) {
        super(name, dataName, cls);
        type = NODE_TYPE_CUSTOM;
    }

    /**
     * A node built with a type has no class, so getCls() returns null for it.
     */
    public JsonMappingNode(String name, String dataName, int type) {
        super(name, dataName, null);
        this.type = type;
    }

    public List<JsonMappingNode> getSubNodes() {
        return subNodes;
    }

    public Map<String,JsonMappingNode> getSubNodeMap() {
        return subNodeMap;
    }

    JsonMappingNode getParent() {
        return parent;
    }

    void setParent(JsonMappingNode parent) {
        this.parent = parent;
    }

    public boolean hasSubNode() {
        // subNodes stays null until the first addSubNode or setAttributeNode call, so both cases
        // count as having no children.
        return (subNodes != null) && !subNodes.isEmpty();
    }

    public JsonMappingNode addSubNode(JsonMappingNode node) {
        initSubNodeMapIfNeeded();
        node.setParent(this);
        subNodes.add(node);
        // A duplicate data name is only logged: both nodes stay in subNodes, but the map keeps the
        // later one, so lookups by data name find only it.
        if (subNodeMap.get(node.getDataName()) != null)
            log.error("dataName '" + node.getDataName() + "' is already added");
        subNodeMap.put(node.getDataName(), node);

		/*
		 * DESER - 해당 노드에 대한 attribute노드가 존재할수 있으므로 추가해준다
		 */
        if (attributeNodes != null) {
            for (JsonObjectNode attributeNode : attributeNodes) {
                JsonMappingNode attrNode = attributeNode.getObjectNode();
                attrNode.getSubNodes().add(node);
                attrNode.getSubNodeMap().put(node.getDataName(), node);
            }
        }

        return this;
    }

    private void initSubNodeMapIfNeeded() {
        // Both collections are created lazily on first need, so a leaf node never allocates them.
        if (subNodes == null)
            subNodes = new ArrayList<JsonMappingNode>();
        if (subNodeMap == null)    			
            subNodeMap = new HashMap<String,JsonMappingNode>();
    }

    public JsonMappingNode getSubNodeWithDataName(String dataName) {
    	if (subNodeMap == null)
            return null;
        return subNodeMap.get(dataName);
    }

    public Iterator<JsonMappingNode> getSubNodeIterator() {
        // Throws if no child was ever added, because subNodes is still null; callers must check
        // hasSubNode first.
        return subNodes.iterator();
    }

    public boolean isRoot() {
        // The root is recognised only by the fixed name NAME$ROOT, not by having no parent.
        return "NAME$ROOT".equals(name);
    }

	/* DESER - attribute 지원을 위해 추가한 코드. 
     * attribute 노드를 등록하고 현재 노드가 가지고 있는 subNode를 node로 복사해준다.
	 */
    public JsonMappingNode setAttributeNode(JsonMappingNode node) {
        if (attributeNodes == null) {
            attributeNodes = new ArrayList<JsonObjectNode>();
        }
        JsonObjectNode JsonAttributeNode = new JsonObjectNode();
        String nodeDataName = node.getDataName();
        if (nodeDataName == null) nodeDataName = "";
        JsonAttributeNode.setObjectName(nodeDataName);
        String nodeName = node.getName();
        if (nodeName == null) nodeName = "";
        JsonAttributeNode.setObjectValue(nodeName);
        //node의 parent를 현재의 parent로 대체한다.
        node.setParent(getParent());
        //node의 name과 dataName을 각각 현재의 name, dataName으로 대체한다.
        node.setName(name);
        node.setDataName(dataName);

        //기존에 있던 subnode를 attribute node로 복사해준다 (type 별로)
        initSubNodeMapIfNeeded();
        node.initSubNodeMapIfNeeded();
        // Custom children are re-added to the variant, which makes the variant their parent. Value
        // children are rebuilt as new value nodes, and children of any other type are not copied.
        for (JsonMappingNode temp : subNodes) {
            switch (temp.type) {
                case NODE_TYPE_CUSTOM:
                    node.addSubNode(temp);
                    break;
                case NODE_TYPE_VALUE:
                    node.setNodeValue(temp.getName(), temp.getDataName());
                    break;
            }
        }
        JsonAttributeNode.setAttrNode(node);
        attributeNodes.add(JsonAttributeNode);
        return this;
    }


    // parser의 attribute 값과 일치하는 attribute 노드가 있으면 그 노드를, 없으면 현재 노드를 반환한다
    JsonMappingNode getNodeWithAttributes(XmlPullParser parser) {
        if (attributeNodes != null) {
            for (JsonObjectNode JsonAttributeNode : attributeNodes) {
                String attrName = JsonAttributeNode.getObjectName();
                String attrValue = JsonAttributeNode.getObjectValue();
                JsonMappingNode parsedNode = JsonAttributeNode.getObjectNode();
                // If the attribute is absent this is null, and attrValue is never null, so that
                // variant cannot match. The first matching variant in registration order wins.
                String targetAttrName = parser.getAttributeValue(null, attrName);

                if (attrValue.equals(targetAttrName)) {
                    return parsedNode;
                }
            }
        }
        return this;
    }

    /**
     * @deprecated use {@link #isValueProperty()}
     */
    @Deprecated
    public boolean isElementProperty() {
        // NODE_TYPE_ELEMENT and NODE_TYPE_VALUE are both 3, so this gives the same answer as
        // isValueProperty.
        return this.type == NODE_TYPE_ELEMENT;
    }

    /**
     * @deprecated use {@link #getValuePropertyName(String)}
     */
    @Deprecated
    public String getElementPropertyName(String elementName) {

        JsonMappingNode node = getSubNodeWithDataName(elementName);

        return (node == null || !node.isElementProperty()) ? null : node.getName();

    }

    public boolean isValueProperty() {
        return this.type == NODE_TYPE_VALUE;
    }

    public String getValuePropertyName(String valueName) {
        JsonMappingNode node = getSubNodeWithDataName(valueName);
        // Returns null when no child has this data name or when that child is a custom node rather
        // than a value node.
        return (node == null || !node.isValueProperty()) ? null : node.getName();
    }




    /**
     *  NODE_TYPE_VALUE 타입의 하위 노드를 만들어 추가한다.
     */
    public JsonMappingNode setNodeValue(String propertyName, String valueName) {
        // For example, setNodeValue("title", "t") adds a value child, so getValuePropertyName("t")
        // then returns "title".
        JsonMappingNode node = new JsonMappingNode(propertyName, valueName, NODE_TYPE_VALUE);
        // addSubNode also adds this child to every attribute variant.
        addSubNode(node);
        return this;
    }

    public String toString(String indent) {
        StringBuilder sb = new StringBuilder();
        // Each field goes on its own line with the given indent prepended, and no children are
        // printed.
        sb.append(indent).append("Class Member:").append(getName()).append("\n");
        sb.append(indent).append("Class:").append(getCls()).append("\n");
        sb.append(indent).append("Key Name:").append(getDataName()).append("\n");
        sb.append(indent).append("Type:").append(type).append("\n");
        return sb.toString();
    }
}
