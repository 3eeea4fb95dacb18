/*
 * Reads XML into a JavaBean graph by walking an XmlMappingNode tree in step with pull-parser
 * events. parseWithUrl fetches the document with a GET request through WebClient and passes the
 * stream to parseWithPullParser. That method tracks a current mapping node, a current bean and a
 * stack of enclosing beans. A start tag of a class-mapped node creates a bean and attaches it to
 * the enclosing bean, while an element-property tag is read whole and set on the current bean. An
 * end tag writes the text collected for the node and steps back to the parent. The text buffer is
 * instance state, and a parse writes each entered mapping node's parent field.
 */
package net.daum.mf.common.data.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.daum.mf.common.io.CloseableUtils;
import net.daum.mf.common.lang.CompactStringUtils;
import net.daum.mf.common.lang.reflect.BeanUtils;
import net.daum.mf.common.net.WebClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * XmlMappingNode를 이용해서 XML 데이터를 파싱해 JavaBean으로 만드는 클래스.
 */
public class XmlDataMapperParser {
    
    // -----------------------------------------------------------------
    // Logger
    
    private static Log log = LogFactory.getLog(XmlDataMapperParser.class);
    
    // -----------------------------------------------------------------
    // States
    
    private static final int STATE_READY = 0;
    /**
     * Entered when the first class-mapped tag creates the root bean; end tags seen before that are
     * ignored.
     */
    private static final int STATE_STARTED = 1;
    private static final int STATE_DONE = 2;
    
    // -----------------------------------------------------------------
    // Instance Fields
    
    private StringBuilder currentStringValue;
    
    // -----------------------------------------------------------------
    // Fields
    
    private XmlMappingNode rootNode;
    
    // -----------------------------------------------------------------
    // Constructor
    
    /**
     * 파서를 생성한다.
     * @param rootNode 파싱할 데이터의 root MappingNode
     */
    public XmlDataMapperParser(XmlMappingNode rootNode) {
        // Created here so the buffer exists before any parse; each parse replaces it at every
        // start tag.
        currentStringValue = new StringBuilder();
        
        // Mapping for the document's outermost bean; parseWithPullParser wraps it in a container
        // node so it is found by its dataName like any other child.
        this.rootNode = rootNode;
    }
    
    // -----------------------------------------------------------------
    // XML Parser 인스턴스를 가져오기 위한 public 메서드
    
    /**
     * URL로부터 데이터를 파싱해 JavaBean을 리턴한다.
     * userAgent 값을 null로 지정해 parseWithUrl(String, String, String) 을 호출하는 것과 동일하다.
     * 
     * @param url 파싱할 XML 텍스트를 GET 방식으로 호출할 때 사용할 URL
     * @param encoding
     *            XML의 encoding, null이면 UTF-8
     * @return 파싱되는 root 클래스 JavaBean
     */
    public Object parseWithUrl(String url, String encoding) {
        // Delegates with a null user agent, which is passed on to WebClient as is.
        return parseWithUrl(url, encoding, null);
    }
    
    /**
     * URL로부터 데이터를 파싱해 JavaBean을 리턴한다.
     * 
     * @param url
     *            파싱할 XML 텍스트를 GET 방식으로 호출할 때 사용할 URL
     * @param enc
     *            XML의 encoding, null이면 UTF-8
     * @param userAgent
     *            로드하기 위해 사용할 userAgent 값
     * @return 파싱되는 root 클래스 JavaBean
     */
    @SuppressWarnings("deprecation")
    public Object parseWithUrl(String url, String enc, String userAgent) {
        // A null encoding becomes "UTF-8", which is handed to the pull parser's setInput.
        final String encoding = enc == null ? "UTF-8" : enc;
        
        final XmlPullParser xmlParser = Xml.newPullParser();
        
        Object out = null;
        
        try {
            WebClient webClient = new WebClient();
            webClient.setUserAgent(userAgent);
            
            // A failed GET leaves out null, so the caller gets null without any stream being
            // opened.
            boolean success = webClient.requestGet(url);
            
            if (!success) {
                out = null;
            }
            else {
                InputStream in = null;
                try {
                    in = webClient.openContentStream();
                    
                    try {
                        // Any failure while reading or mapping is logged here and out stays null,
                        // because it is only assigned when parseWithPullParser returns.
                        xmlParser.setInput(in, encoding);
                        out = parseWithPullParser(xmlParser);
                    }
                    catch (Exception e) {
                        log.error(null, e);
                    }
                }
                finally {
                    // Runs whether the parse succeeded or threw, so the content stream is closed
                    // on every path that reached this block.
                    CloseableUtils.closeQuietly(in);
                }
            }
        }
        catch (Exception e) {
            // Failures outside the stream block, such as the request itself, are logged and also
            // yield null.
            log.error(null, e);
        }
        
        return out;
    }
    
    // -----------------------------------------------------------------
    // Implementation
    
    /**
     * Xml Parser 인스턴스를 받아서 JavaBean을 리턴한다.
     * 
     * @return 파싱되는 root 클래스 JavaBean
     */
    @SuppressWarnings({
            "unused", "rawtypes", "unchecked"
    })
    public Object parseWithPullParser(XmlPullParser parser) throws XmlPullParserException, IOException, IllegalAccessException,
            InstantiationException {
        // The parser must already have its input set; the loop starts from whatever event it is
        // on, normally START_DOCUMENT.
        int eventType = parser.getEventType();
        
        Object rootObject = null;
        Object currentStartObject = null;
        
        // The container has no name, data name or class and exists only to hold rootNode as a sub
        // node. For example, a root node with dataName "user" is matched when the first <user> tag
        // arrives, and any tags before that are skipped as unknown.
        XmlMappingNode containerNode = new XmlMappingNode(null,null,null);
        containerNode.addSubNode(rootNode);
        XmlMappingNode currentStartMappingNode = containerNode;
        XmlMappingNode currentEndMappingNode = null;
        
        // Created together with the root bean; the top entry is always the bean that encloses the
        // current one.
        ArrayList<Object> classStack = null;
        
        int state = STATE_READY;
        
        // STATE_DONE also stops the loop, but reaching END_DOCUMENT ends it in every case.
        while (eventType != XmlPullParser.END_DOCUMENT && state != STATE_DONE) {
        	switch (eventType) {
            
            case XmlPullParser.START_DOCUMENT:
                currentStringValue = new StringBuilder();
                break;
            
            case XmlPullParser.START_TAG:
                final String tagName = parser.getName();
                // Resetting here means the buffer holds only the text seen since the most recent
                // start tag.
                currentStringValue = new StringBuilder();
                
                // An unmapped tag yields null and is ignored. Its children are then matched
                // against the same current node, so an unmapped wrapper tag is transparent.
                XmlMappingNode node = currentStartMappingNode.getSubNodeWithDataName(tagName);
                
                if (node != null) {
                    // Swaps in an attribute variant when the tag carries a registered attribute
                    // value; otherwise the same node comes back.
                    node = node.getNodeWithAttributes(parser);
                }
                
                Object targetObject = null;
                
                if (node != null) {
                	// An attribute-typed child tag gets no value here. Its text is collected in
                	// the buffer and set at its end tag, in the branch for end tags that do not
                	// close the current node.
                	if (node.isAttributeProperty()) {
                		log.info("tagName '" + tagName + "' is attribute property");
                	}
                	else if (node.isElementProperty()) {
                		final String propertyName = node.getName();
                		if (!CompactStringUtils.isEmpty(propertyName)) {
                			// nextText returns the tag's text and normally leaves the parser on
                			// the matching END_TAG; the checks below handle the case where it
                			// stops on TEXT first.
                			final String elementProperty = parser.nextText();   // advance to next tag
                            eventType = parser.getEventType();                  //   start tag > end tag
                            if(eventType == XmlPullParser.TEXT)                 //   start tag > text > end tag
                            {
                                parser.next();
                                eventType = parser.getEventType();
                            }
                            if(eventType == XmlPullParser.END_TAG && tagName.equals(parser.getName()))
                            {
                                // Sets the value on the enclosing bean, using the element-property
                                // name that the current node registers for tagName.
                                final boolean handled = populateElementProperty(currentStartObject, currentStartMappingNode, tagName, elementProperty);
                            }
                            // Leaving the switch here while positioned on the element's end tag
                            // makes the next() at the loop bottom step past it, so the END_TAG
                            // case never sees element-property tags.
                            break;
                		}        		
                	}
                	else
                	{
	                    // The mapped class needs an accessible no-argument constructor;
	                    // instantiation exceptions propagate to the caller.
	                    targetObject = node.getCls().newInstance();
	                    
	                    // The first class-mapped tag becomes the root bean, creates the enclosing
	                    // stack and starts end-tag handling.
	                    if (rootObject == null) {
	                        rootObject = targetObject;
	                        
	                        classStack = new ArrayList<Object>();
	                        
	                        state = STATE_STARTED;
	                    } 
	                    else {
	                        // 새 인스턴스를 부모 객체의 프로퍼티로 설정한다.
	                        final String nodeName = node.getName();
	                        
	                        // A nested bean is stored on the enclosing bean under the mapping
	                        // node's name.
	                        DataMapperUtils.setProperty(currentStartObject, nodeName, targetObject);
	                    }
	                    
	                    // The enclosing bean is pushed before currentStartObject moves on, so the
	                    // matching end tag can restore it; nothing is pushed for the root because
	                    // currentStartObject is still null then.
	                    if (currentStartObject != null && !currentStartObject.equals(targetObject)) {
	                        classStack.add(currentStartObject);
	                    }
	                    
	                    currentStartObject = targetObject;
	                    
	                    // Records the node being left and links it as the new node's parent, so
	                    // the end tag can climb back to it.
	                    currentEndMappingNode = currentStartMappingNode; // 현재 시작 태그를 기록
	                    
	                    currentStartMappingNode = node;
	                    currentStartMappingNode.setParent(currentEndMappingNode);
	                    
	                    // 시작 태그의 attribute 값을 프로퍼티에 반영한다.
	                    final int attributeCount = parser.getAttributeCount();
	                    
	                    // Each start-tag attribute is set only when the new node registers an
	                    // attribute property for that name; unregistered attributes are ignored.
	                    if (attributeCount > 0) {
	                        for (int i = 0; i < attributeCount; i++) {
	                            final String attributeName = parser.getAttributeName(i);
	                            final String attributeValue = parser.getAttributeValue(i);
	                            
	                            final boolean handled = populateAttributeProperty(currentStartObject, currentStartMappingNode, attributeName, attributeValue);
	                        }
	                    }
                	}
                }
                break;
            
            case XmlPullParser.END_TAG:
                final String tag = parser.getName();
                
                // End tags before the root bean exists have no bean to fill and are skipped.
                if (state != STATE_STARTED) {
                    break;
                }
                
                // True when this end tag closes the current class-mapped node rather than one of
                // its child tags.
                if (tag.equals(currentStartMappingNode.getDataName())) {
                    
                    // 태그에서 value 를 쥐어짜낸다.
                    final String value = getCurrentStringValue();
                    
                    // For example, <user>hello</user> leaves "hello" in the buffer, and it is set
                    // on the property named by textContentName. A whitespace-only buffer is
                    // skipped.
                    if (CompactStringUtils.isNotBlank(value)) {
                        BeanUtils.setProperty(currentStartObject, currentStartMappingNode.getTextContentName(),
                                value);
                        
                    } 
                    else {
                        int attributeCount = parser.getAttributeCount();
                        
                        if (attributeCount > 0) {
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                
                                final boolean handled = populateAttributeProperty(currentStartObject, currentStartMappingNode, attributeName, attributeValue);
                            }
                        }
                    }
                    
                    // Restores the enclosing bean; after the root tag closes the stack is empty
                    // and the current bean becomes null.
                    if (classStack.size() > 0) {
                        currentStartObject = classStack.get(classStack.size() - 1);
                        classStack.remove(classStack.size() - 1);
                    } 
                    else {
                        currentStartObject = null;
                    }
                    
                    // Climbs back to the recorded parent and then clears the link that was set at
                    // the start tag.
                    currentEndMappingNode = currentStartMappingNode;                // 현재 엔드 태그를 기록
                    currentStartMappingNode = currentStartMappingNode.getParent();  // 엔드 태그가 되었으므로 시작 태그를 엔드 태그의 부모로 만든다.
                    currentEndMappingNode.setParent(null);                            // 태그가 나왔을 당시 세팅하였던 부모 정보를 삭제한다.
                } 
                else {
                    
                    // A child tag closing inside the current node. If that tag name is registered
                    // as an attribute property, its text is set. For example, after
                    // setAttributeProperty("userId", "id"), <user><id>7</id></user> sets userId to
                    // "7".
                    final boolean handled = populateAttributeProperty(currentStartObject, currentStartMappingNode, tag, getCurrentStringValue());
                    
                }
                
                break;
            
            case XmlPullParser.TEXT:
                String text = parser.getText();
                
                // Text can arrive in several TEXT events, so it is appended rather than replaced.
                currentStringValue.append(text);
                break;
            
        }        	
        	eventType = parser.next();
        }//while
        
        // The root bean, or null when no tag matched the root node's dataName.
        return rootObject;
    }

    /**
     * Looks up the element-property name that currentStartMappingNode registers for tagName and
     * sets the value on the bean; returns false when tagName is not an element property of that
     * node.
     */
    private boolean populateElementProperty(Object currentStartObject,
            XmlMappingNode currentStartMappingNode, String tagName, String elementProperty)
    {
        boolean handled = false;
        
        String propertyName = currentStartMappingNode.getElementPropertyName(tagName);
        
        if (CompactStringUtils.isBlank(propertyName)) {
        } 
        else {
        	DataMapperUtils.setProperty(currentStartObject, propertyName, elementProperty);
            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Same lookup for attribute properties. It serves both real attributes and the text of
     * attribute-typed child tags, and returns false when no property is registered.
     */
    private boolean populateAttributeProperty(Object currentStartObject,
            XmlMappingNode currentStartMappingNode, String attributeName, String attributeValue)
    {
        boolean handled = false;
        
        String propertyName = currentStartMappingNode.getAttributePropertyName(attributeName);
        
        if (CompactStringUtils.isBlank(propertyName)) {
        } 
        else {
        	DataMapperUtils.setProperty(currentStartObject, propertyName, attributeValue);
            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Text collected since the last start tag, including text from several TEXT events.
     */
    private String getCurrentStringValue() {
        return currentStringValue.toString();
    }
}
