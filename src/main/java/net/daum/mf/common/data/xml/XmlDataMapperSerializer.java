/*
 * Writes a JavaBean graph as indented XML by walking an XmlMappingNode tree in its sub-node order.
 * Each class-mapped node opens a tag, its attribute sub nodes become attributes on that tag, its
 * element sub nodes become child tags holding a property's text, and its class-mapped sub nodes
 * recurse into the bean's property. serialize sets up an XmlSerializer over a StringWriter and
 * calls process on the root node. The node given to the constructor or setMappingNode decides both
 * the tag names and which properties are read.
 */
package net.daum.mf.common.data.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import net.daum.mf.common.lang.reflect.BeanUtils;
import net.daum.mf.common.lang.reflect.ReflectUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * XmlMappingNode를 이용해 JavaBean을 xml 문자열 형태로 직렬화하는 클래스이다. 
 */
public class XmlDataMapperSerializer {
    
    // -----------------------------------------------------------------
    // Logger
    
    private static Log log = LogFactory.getLog(XmlDataMapperSerializer.class);
    
    // -----------------------------------------------------------------
    // Fields
    
    private XmlMappingNode rootNode;
    
    // -----------------------------------------------------------------
    // Constructor
    
    public XmlDataMapperSerializer() {
        // Leaves rootNode null, so setMappingNode must supply a node before serialize, which
        // dereferences rootNode first.
        this.setMappingNode(null);
    }
    
    public XmlDataMapperSerializer(XmlMappingNode mappingNode) {
        this.setMappingNode(mappingNode);
    }
    
    public final void setMappingNode(XmlMappingNode mappingNode) {
        this.rootNode = mappingNode;
    }
    
    // -----------------------------------------------------------------
    // APIs
    
    /**
     * JavaBean을 xml 형태로 직렬화 해서 문자열로 반환한다.
     * 어떠한 필드를 어떠한 형식으로 직렬화할 것인지는 XmlMappingNode들을 기반으로 한다.
     * @param pojo java bean
     * @return xml 문자열
     */
    public String serialize(Object pojo) {
        // A root node without sub nodes produces an empty string rather than an empty root tag.
        if(rootNode.hasSubNode()== false)
        {
            return "";
        }
        
        final XmlSerializer serializer = Xml.newSerializer();
        String xmlString = "";
        
        final StringWriter xmlSW = new StringWriter();
        
        try {
            serializer.setOutput(xmlSW);
            // Writes the XML declaration with standalone set; the null encoding leaves encoding
            // out of the declaration.
            serializer.startDocument(null, Boolean.TRUE);
            // Turns on indented output through the XmlPull feature URI.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                        
            process(serializer, pojo, rootNode);
            
            serializer.endDocument();
            serializer.flush();
        } 
        catch (Exception e) {
            // On failure the error is logged and whatever the writer already holds is returned,
            // which may be partial XML.
            log.error("error occurred while creating xml", e);
        }
        
        xmlString = xmlSW.toString();
        
        return xmlString;
    }
    
    /**
     * Writes one tag named by the node's dataName for the given bean. XmlSerializer accepts
     * attribute only directly after startTag, so attribute sub nodes have to come before element
     * and class-mapped sub nodes in the order they were added.
     */
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    private void process(XmlSerializer serializer, Object object, XmlMappingNode mappingNode) throws Exception {
        
        final String nodeName = mappingNode.getDataName();
        serializer.startTag(null, nodeName);
        
        // A node without sub nodes writes an empty tag for the bean.
        if(mappingNode.hasSubNode())
        {
            Iterator<XmlMappingNode> subNodeItr = mappingNode.getSubNodeIterator();
        
            while (subNodeItr.hasNext()) 
            {
                final XmlMappingNode subNode = subNodeItr.next();
                
                if(subNode.isAttributeProperty())
                {
                    processAttribute(serializer, object, subNode);
                }
                else if(subNode.isElementProperty())
                {
                    processElement(serializer, object, subNode);
                }
                else
                {
                    String childNodeName = subNode.getDataName();
                    
                    // The child bean is read from the property named by the sub node's name; a
                    // null value writes nothing.
                    final Object childSubObject = BeanUtils.getProperty(object, subNode.getName());
                    
                    if (childSubObject != null) 
                    {
                        // A value whose class passes the AbstractList superclass check is written
                        // item by item with the same node. For example, a list of two items under
                        // dataName "item" gives two <item> tags, and an empty list gives none.
                        if (ReflectUtils.hasSuperclass(childSubObject.getClass(), AbstractList.class)) 
                        {
                            final List childSubList = (List)childSubObject;
                            final Iterator childSubListItr = childSubList.iterator();
                            while (childSubListItr.hasNext()) 
                            {
                                process(serializer, childSubListItr.next(), subNode);
                            }//while listItr
                        }
                        else
                        {
                            // A single child object is written once under childNodeName, since
                            // process opens that tag itself. For example, a "user" node is written as
                            // <user>...</user>.
                            process(serializer, childSubObject, subNode);
                        }
                    }//if != null
                }
            }
        }
        
        serializer.endTag(null, nodeName);
    }
    
    /**
     * Writes the property as a child tag holding its toString text. For example, name "title",
     * dataName "t" and a value of "Hi" give <t>Hi</t>; a null value writes no tag.
     */
    private void processElement(XmlSerializer serializer, Object object, XmlMappingNode mappingNode) throws IOException {
        
        final String nodeName = mappingNode.getDataName();
        
        if (mappingNode.isElementProperty()) {
            final String propertyName = mappingNode.getName();
            final Object propertyObject = BeanUtils.getProperty(object, propertyName);
            if (propertyObject != null) {
                serializer.startTag(null, nodeName);
                serializer.text(propertyObject.toString());
                serializer.endTag(null, nodeName);
            }
        }
    }
    
    /**
     * Adds the property as an attribute on the tag just opened by process. For example, name "id",
     * dataName "userId" and a value of 7 give userId="7"; a null value is omitted.
     */
    private void processAttribute(XmlSerializer serializer, Object object, XmlMappingNode mappingNode) throws IOException {
        
        final String nodeName = mappingNode.getDataName();
        
        if (mappingNode.isAttributeProperty()) {
            final String propertyName = mappingNode.getName();
            final Object propertyObject = BeanUtils.getProperty(object, propertyName);
            if (propertyObject != null) {
                serializer.attribute(null, nodeName, propertyObject.toString());
            }
        }
    }
    
}
