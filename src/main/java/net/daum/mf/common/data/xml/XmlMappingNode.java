/*
 * Describes how one XML tag maps to a bean. A class-mapped node names a class to instantiate,
 * while attribute and element nodes name a bean property filled from an XML attribute or from a
 * child tag's text. Sub nodes are kept both in a list, whose order the serializer follows, and in
 * a map keyed by XML name, which the parser uses for lookups. A node can also hold attribute
 * variants, copies of itself chosen when a start tag carries a given attribute value, and
 * addSubNode keeps those copies' sub nodes in step. The parent link is set by addSubNode and
 * rewritten by the parser while a tag is open.
 */
package net.daum.mf.common.data.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.daum.mf.common.data.mapping.MappingNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlPullParser;

// 이 클래스는 xml용이기 때문에 xml의 각 tag 노드 하나당 하나의 인스턴스로 구성되어 있다.
public class XmlMappingNode extends MappingNode {
    // -----------------------------------------------------------------
    // Logger
    
    private static Log log = LogFactory.getLog(XmlMappingNode.class);
    
    // -----------------------------------------------------------------
    // Constants
    
    public static final int NODE_TYPE_CUSTOM = 1;
    /**
     * Attribute and element nodes are built without a class; their name is the bean property and
     * their dataName is the XML name.
     */
    public static final int NODE_TYPE_ATTRIBUTE = 2;
    public static final int NODE_TYPE_ELEMENT = 3;
    
    // -----------------------------------------------------------------
    // Fields
    
    protected int type; 

    // set by dataName with (' < xml tag name > ' or ' < xml attribute name > ')
    protected Map<String, XmlMappingNode> subNodeMap; 
    /**
     * Created lazily together with subNodeMap. The list keeps every added node in order, while the
     * map keeps only the last node for each dataName.
     */
    protected List<XmlMappingNode> subNodes;

    protected String textContentName;    // 태그의 텍스트 내용(<a>TEXT_CONTENT</a>)을 설정할 프로퍼티 이름
    
    protected XmlMappingNode parent;    // 현재 노드의 부모 노드로 해석 처리 이후 null 로 다시 설정함
    
    // attribute 값 별 노드 구성을 따로 해주는 리스트 
    // <tag1>, <tag2 attr="1">, <tag2 attr="2"> 일때 각 attribute 값 별로 매핑 노드를 구성해주는것이 가능함.
    protected List<XmlAttributeNode> attributeNodes;      
    
    // -----------------------------------------------------------------
    // Constructor
    
    public XmlMappingNode(String name, String dataName, Class<?> cls) {
        // Class-mapped node: the parser instantiates cls for a matching tag and the serializer
        // recurses into the property named by name.
        super(name, dataName, cls);
        
        // 클래스로 매핑되는 커스텀 엘리먼트 노드로 설정한다.
        type = NODE_TYPE_CUSTOM;    
    }
    
    public XmlMappingNode(String name, String dataName, int type) {
        // Property nodes have no class; type alone decides whether they map an attribute or an
        // element.
        super(name, dataName, null);
        
        this.type = type;
    }

    // -----------------------------------------------------------------
    // Public APIs
    
    public List<XmlMappingNode> getSubNodes() {
        return subNodes;
    }
    
    public Map<String, XmlMappingNode> getSubNodeMap() {
        return subNodeMap;
    }
    
    /**
     * Package-private, so only this package, including the parser, reads or rewrites the parent
     * link.
     */
    XmlMappingNode getParent() {
        return parent;
    }
    
    void setParent(XmlMappingNode parent) {
        this.parent = parent;
    }
    
    public boolean hasSubNode() {
    	return (subNodes != null && subNodes.size() > 0);
    }
    
    /**
     * A duplicate dataName is only logged: the node is still appended to the list and replaces the
     * earlier one in the map.
     */
    public void addSubNode(XmlMappingNode xmlMappingNode) {
        initSubNodeMapIfNeeded();
        
        xmlMappingNode.setParent(this);

        subNodes.add(xmlMappingNode);
        if (subNodeMap.get(xmlMappingNode.getDataName()) != null) {
            log.error("dataName '" + xmlMappingNode.getDataName() + "' is already added");
        }

        subNodeMap.put(xmlMappingNode.getDataName(), xmlMappingNode);
        
        // Each variant gets the new node added directly to its collections rather than through
        // addSubNode, so the node's parent stays this node.
        if(attributeNodes != null){
            for (XmlAttributeNode xman : attributeNodes) {
                XmlMappingNode xmn = xman.getAttrNode();
                xmn.getSubNodes().add(xmlMappingNode);
                xmn.getSubNodeMap().put(xmlMappingNode.getDataName(), xmlMappingNode);
            }
        }
    }
    
    private void initSubNodeMapIfNeeded() {
    	if(subNodes == null){
    		 subNodes = new ArrayList<XmlMappingNode>();
    	};
    	
    	if (subNodeMap == null) {
            subNodeMap = new HashMap<String, XmlMappingNode>();
        }
    }

    public XmlMappingNode getSubNodeWithDataName(String dataName) {
        // Null both for an unknown name and for a node that has no sub nodes yet.
        return subNodeMap == null ? null : subNodeMap.get(dataName);
    }
    
    public Iterator<XmlMappingNode> getSubNodeIterator() {
        // Call only when hasSubNode is true; subNodes is null until the first addSubNode.
        return subNodes.iterator();
    }
    
    public boolean isRoot() {
        return ("NAME$ROOT".equals(name));
    }



	/**
	 * This copies the node's name, data name, text property, and current sub nodes into
	 * attributeNode. The match key comes from attributeNode's own dataName (the attribute name)
	 * and name (the required value), before both are overwritten.
	 */
	public void setAttributeNode(XmlMappingNode attributeNode) {
		// The match key is read before attributeNode is overwritten; a null attribute name or
		// value is stored as an empty string.
		if(this.attributeNodes == null)
			this.attributeNodes = new ArrayList<XmlAttributeNode>();
		
		XmlAttributeNode xan = new XmlAttributeNode();
		
		String datName = attributeNode.getDataName();
		datName = (datName ==null)?"":datName;
		xan.setAttrName(datName);
		
		String nodeName = attributeNode.getName();
		nodeName = (nodeName ==null)?"":nodeName;
		xan.setAttrValue(nodeName);
		
		// For example, with this node named "item", new XmlMappingNode("2", "type", Foo.class)
		// becomes a variant chosen for <item type="2">. It takes this node's name, dataName and
		// text property but keeps Foo as its own class.
		attributeNode.setParent(this.getParent());
		attributeNode.setName(name);
		attributeNode.setDataName(dataName);
		attributeNode.setTextContentName(textContentName);
				
		initSubNodeMapIfNeeded();
		attributeNode.initSubNodeMapIfNeeded();
		// Class-mapped sub nodes are shared with the variant, and addSubNode re-points their
		// parent to it. Attribute and element sub nodes are rebuilt as new nodes on the variant.
		for(XmlMappingNode temp : subNodes)
		{
			switch(temp.type)
			{
				case NODE_TYPE_CUSTOM:
					attributeNode.addSubNode(temp);
					break;
				case NODE_TYPE_ATTRIBUTE:
					attributeNode.setAttributeProperty(temp.getName(), temp.getDataName());
					break;
				case NODE_TYPE_ELEMENT:
					attributeNode.setElementProperty(temp.getName(), temp.getDataName());
					break;
			}
		}
		
		xan.setAttrNode(attributeNode);
		
		this.attributeNodes.add(xan);
	}
	
	/**
	 * Returns the first variant, in registration order, whose value equals the tag's attribute. A
	 * missing attribute gives null and matches none, so the node itself is returned.
	 */
	XmlMappingNode getNodeWithAttributes(XmlPullParser xmp){
		if(attributeNodes != null){
			for(XmlAttributeNode xan : this.attributeNodes){
	    		String name = xan.getAttrName();
	    		String value = xan.getAttrValue();
	    		XmlMappingNode node = xan.getAttrNode();
	    		if(value.equals(xmp.getAttributeValue(null, name)))
	    			return node;
	    	}
		}
    	
    	return this;
    }



	public String getTextContentName() {
		return textContentName;
	}

	public void setTextContentName(String textContentName) {
		this.textContentName = textContentName;
	}



	public boolean isAttributeProperty() {
		return (this.type == NODE_TYPE_ATTRIBUTE);
	}



	/**
	 * Returns the property name when the sub node registered under datName is an attribute node,
	 * and null otherwise. For example, after setAttributeProperty("userId", "id"), looking up "id"
	 * gives "userId".
	 */
	public String getAttributePropertyName(String datName) {
		XmlMappingNode node = this.getSubNodeWithDataName(datName);
		if(node != null && node.isAttributeProperty())
			return node.getName();
		else
			return null;
	}



	/**
	 * addSubNode also adds the node to each variant, keeping the attribute-specific copies in step
	 * with this node.
	 */
	public void setAttributeProperty(String name, String datName) {
		XmlMappingNode node = new XmlMappingNode(name, datName, NODE_TYPE_ATTRIBUTE);
		this.addSubNode(node);
	}
	
	public boolean isElementProperty() {
		return (this.type == NODE_TYPE_ELEMENT);
	}
	
	/**
	 * Same lookup restricted to element nodes; the parser uses it to set the text read from a
	 * child tag.
	 */
	public String getElementPropertyName(String datName) {
		XmlMappingNode node = this.getSubNodeWithDataName(datName);
		if(node != null && node.isElementProperty())
			return node.getName();
		else
			return null;
	}



	/**
	 * Creates an element node and adds it through addSubNode, so any existing attribute variants
	 * receive it too.
	 */
	public void setElementProperty(String name, String datName) {
		XmlMappingNode node = new XmlMappingNode(name, datName, NODE_TYPE_ELEMENT);
		this.addSubNode(node);
	}



	@Override
	public String toString(String prefix) {
		// One labelled line per field, each starting with prefix so nested nodes can be indented
		// by their caller.
		StringBuilder sb = new StringBuilder();
		sb.append(prefix).append("Class Member:").append(this.getName()).append("\n");
		sb.append(prefix).append("Class:").append(this.getCls()).append("\n");
		sb.append(prefix).append("Tag/Prop Name:").append(this.getDataName()).append("\n");
		sb.append(prefix).append("Type:").append(type).append("\n");
		sb.append(prefix).append("TextContentName:").append(textContentName).append("\n");
		return sb.toString();
	}

}
