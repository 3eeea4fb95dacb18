/*
 * Binds JSON to objects described by a tree of JsonMappingNode. The JSON is either downloaded with
 * WebClient and read in a given charset, or streamed from a Reader. Parsing walks the tokens once
 * and keeps a stack of names, a stack of enclosing objects and the mapping node of the current
 * object. Each opening brace or bracket whose name matches a sub node creates an instance of that
 * node's class, attaches it to the enclosing object and makes it current, and the matching closing
 * brace steps back. Scalar values are written to properties named by the current node, and any
 * caught exception makes the whole result null.
 */
package net.daum.mf.common.data.json;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Stack;

import javax.net.ssl.SSLException;

import net.daum.mf.common.data.json.impl.JsonReader;
import net.daum.mf.common.data.json.impl.JsonToken;
import net.daum.mf.common.data.xml.DataMapperUtils;
import net.daum.mf.common.io.CloseableUtils;
import net.daum.mf.common.lang.CompactStringUtils;
import net.daum.mf.common.net.WebClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSON 데이터를 파싱해, rootNode에 정의된 맵핑 정보로 객체를 생성한다.
 * 
 */
public class JsonDataMapperParser {

    private final static Log log = LogFactory.getLog(JsonDataMapperParser.class);

    private JsonMappingNode rootNode;

    public JsonDataMapperParser(JsonMappingNode mappingNode) {
        rootNode = mappingNode;
    }

    /**
     * Passes no user agent and false for the lenient flag.
     */
    public Object parseWithUrl(String url, String charset) {
        return parseWithUrl(url, charset, null, false);
    }

    public Object parseWithUrl(String url, String charset, String userAgent, boolean isStrictLenient) {

        // A null or empty charset falls back to UTF-8.
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }

        Object dataObj = null;

        InputStream in = null;
        try {
            WebClient webClient = new WebClient();
            webClient.setUserAgent(userAgent);

            // The body is parsed only after a successful GET; otherwise the method returns null.
            boolean isRequestSuccess = webClient.requestGet(url);
            if (isRequestSuccess) {
                in = webClient.openContentStream();
                Reader inReader = new InputStreamReader(in, charset);
                dataObj = parseWithJsonReader(inReader, isStrictLenient);
            }

        } catch (SSLException e) {
            log.error(null, e);
        } catch (IllegalStateException e) {
            log.error(null, e);
        } catch (IOException e) {
            log.error(null, e);
        } finally {
            // The content stream is closed even when parsing fails, and parseWithJsonReader also
            // closes the JsonReader that wraps it.
            CloseableUtils.closeQuietly(in);
        }

        return dataObj;
    }

    /**
     * Returns the first mapped object as the root, or null for a null reader, for a document whose
     * mapped objects never match, or after any caught exception. The JsonReader is closed in
     * finally.
     */
    public Object parseWithJsonReader(Reader in, boolean isStrictLenient) {

        if (in == null) {
            return null;
        }

        Object data = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(in);
            // The flag sets the reader's leniency and also chooses how names are tracked. When
            // true, the name stack holds '{', '[' and field names, and a name is the whole stack
            // joined together. When false, each object pushes only its own field name.
            reader.setLenient(isStrictLenient);
            JsonToken token = reader.peek();

            String dataName = null;

            // ROOT_NAME is the name looked up for the top-level value, and ARRAY_NAME is the name
            // looked up for elements inside a mapped list.
            final String ROOT_NAME = "NAME$ROOT";
            final String ARRAY_NAME = "NAME$ARRAY";

            dataName = ROOT_NAME;

            JsonMappingNode rut;
            Stack<String> objNameStack = new Stack<String>();

            // A placeholder whose only sub node is the real root, so the top-level value is found
            // the same way as nested ones, through getSubNodeWithDataName.
            rut = new JsonMappingNode(null, null, null);
            rut.addSubNode(rootNode);

            // 현재 작업 대상 name
            String currentName = dataName;
            // 현재 작업 대상 object
            Object currentObj = null;
            // 현재 작업 대상 mapping
            JsonMappingNode xNode = rut;
            // 현재 작업 대상 오브젝트 stack
            Stack<Object> objStack = null;

            // Trace for {"user":{"id":"7"}} with the flag false. The outer brace looks up
            // ROOT_NAME, pushes it and creates the root object. NAME user is followed by an
            // object, so currentName becomes user. The inner brace finds the user node, sets the
            // new object on the root and pushes the root on objStack. NAME id with a string value
            // goes to populateElementProperty. Each closing brace pops its name and restores the
            // root object and then null.
            while (token != JsonToken.END_DOCUMENT) {

                // {, [ : 객체추가
                if (token.equals(JsonToken.BEGIN_OBJECT) || token.equals(JsonToken.BEGIN_ARRAY)) {
                    if (token.equals(JsonToken.BEGIN_OBJECT)) {
                        reader.beginObject();
                        if (isStrictLenient) {
                            objNameStack.push("{");
                            dataName = buildStackName(objNameStack);
                        } else {
                            dataName = currentName;
                            objNameStack.push(dataName);
                        }
                    } else if (token.equals(JsonToken.BEGIN_ARRAY)) {
                        reader.beginArray();
                        if (isStrictLenient) {
                            objNameStack.push("[");
                            dataName = buildStackName(objNameStack);
                        } else {
                            dataName = currentName;
                            // 루트가 아닌 array는 별도 객체로 매핑하지 않고 건너뛴다.
                            if (!dataName.equals(ROOT_NAME)) {
                                token = reader.peek();
                                continue;
                            }
                        }
                    }

                    JsonMappingNode subNode = xNode.getSubNodeWithDataName(dataName);

                    // 오브젝트이름으로 구조체 정보가 없으므로, 불필요한 오브젝트로 판단, 건너 뛴다.
                    if (subNode == null) {
                        // Unmapped object: nothing is created or pushed on objStack, but its name
                        // stays on the name stack so its closing brace can pop it.
                        token = reader.peek();
                        continue;
                    }
                    // The class needs an accessible no-argument constructor. Otherwise
                    // InstantiationException or IllegalAccessException is caught below and the
                    // result becomes null.
                    Object newObj = subNode.getCls().newInstance();

                    // The first created object becomes the returned root, and objStack is created
                    // with it. Later objects are set on the current object under the node's
                    // property name.
                    if (data == null) {
                        data = newObj;
                        objStack = new Stack<Object>();
                    } else {
                        String subPropertyName = subNode.getName();
                        DataMapperUtils.setProperty(currentObj, subPropertyName, newObj);
                    }

                    // 배열인 경우는 내부에서 세부객체들이 반복적으로 나타날 수 있으므로,
                    // 세부객체의 이름을 구별하기 위해 기호값으로 반복객체의 이름을 지정하고 실행한다.
                    if (newObj instanceof AbstractList) {
                        // A list whose current name is already ARRAY_NAME would be a list directly
                        // inside a list, and the exception thrown here makes the result null.
                        if (currentName.equals(ARRAY_NAME)) {
                            throw new UnsupportedEncodingException("an array cannot contain array.");
                        }
                        // Saves the outer name and switches to ARRAY_NAME, so objects inside the
                        // list are looked up under ARRAY_NAME in the list's node.
                        objNameStack.push(currentName);
                        currentName = ARRAY_NAME;
                    }

                    // Saves the enclosing object for the closing brace to restore, and skips the
                    // push when the new object equals the current one.
                    if (currentObj != null && !currentObj.equals(newObj)) {
                        objStack.push(currentObj);
                    }
                    currentObj = newObj;

                    // 세부객체의 이름에 해당하는 mapping구조체로 현재 mapping 이동.
                    JsonMappingNode prevXNode = xNode;
                    xNode = subNode;
                    // The parent link is mutable state on the shared mapping node; the closing
                    // brace follows it back and then clears it.
                    xNode.setParent(prevXNode);
                } else if (token.equals(JsonToken.END_OBJECT)) {
                    reader.endObject();

                    // stack empty check.
                    // 이름 stack이 비어 있으면 매핑할 대상이 없으므로 건너뛴다.
                    if (objNameStack.isEmpty()) {
                        // An empty name stack has no entry to match this brace, so nothing is
                        // restored.
                        token = reader.peek();
                        continue;
                    }

                    // stack name
                    String objName;
                    // The full joined path is read before its '{' is popped. For example, {"a":{}}
                    // with the flag true builds "{a{" for the inner object, and that text is
                    // compared with the node's data name.
                    if (isStrictLenient) {
                        objName = buildStackName(objNameStack);
                        objNameStack.pop();
                    } else {
                        objName = objNameStack.pop();
                    }

                    if (objName != null && objName.length() > 0 && xNode != null) {
                        String xNodeName = xNode.getDataName();
                        // Only a close whose name matches the current node's data name steps back
                        // to the enclosing object and node; unmapped objects leave both as they
                        // are.
                        if (xNodeName != null && xNodeName.equals(objName)) {
                            if (!objStack.isEmpty()) {
                                currentObj = objStack.pop();
                            } else {
                                currentObj = null;
                            }
                            JsonMappingNode prevXNode = xNode;
                            xNode = xNode.getParent();
                            prevXNode.setParent(null);
                        }
                        // Restores the closed name so the next sibling in a list is looked up
                        // under the same name, such as ARRAY_NAME.
                        currentName = objName;
                    }
                    if (isStrictLenient) {
                        // Drops the field name that introduced the closed object and leaves
                        // bracket markers in place.
                        removePreviouseStackNameIfNeeded(objNameStack);
                    }

                } else if (token.equals(JsonToken.END_ARRAY)) {
                    reader.endArray();
                    // Only with the flag true does the name stack change here: the '[' marker and
                    // the field name before it are popped.
                    if (isStrictLenient) {
                        objNameStack.pop();
                        removePreviouseStackNameIfNeeded(objNameStack);
                    }
                } else if (token.equals(JsonToken.NAME)) {
                    String name = reader.nextName();
                    token = reader.peek();
                    // A name followed by a scalar is stored at once. For any other value (object,
                    // array or null), the name becomes current for the value that follows.
                    if (token.equals(JsonToken.BOOLEAN) || token.equals(JsonToken.NUMBER) || token.equals(JsonToken.STRING)) {
                        // Booleans, numbers and strings are all passed on as text.
                        String value = reader.nextCharacters();
                        if (value != null) {
                            // 객체에 값 넣기.
                            populateElementProperty(currentObj, xNode, name, value);
                        }
                    } else {
                        currentName = name;
                        if (isStrictLenient) {
                            objNameStack.push(currentName);
                        }
                    }
                } else if (token.equals(JsonToken.NULL)) {
                    reader.nextNull();
                    // Pops the field name that was pushed for this null value.
                    if (isStrictLenient) {
                        removePreviouseStackNameIfNeeded(objNameStack);
                    }
                } else {
                    // Bare scalars, such as array elements, are stored under currentName, which is
                    // the array's field name or ARRAY_NAME.
                    log.info("unknown name");
                    // TODO : 리스트만 있는 경우(name 없이 값만 items으로 있는 경우) 처리 필요.
                    if (token.equals(JsonToken.BOOLEAN) || token.equals(JsonToken.NUMBER) || token.equals(JsonToken.STRING)) {
                        String value = reader.nextCharacters();
                        if (value != null) {
                            // 객체에 값 넣기.
                            populateElementProperty(currentObj, xNode, currentName, value);
                        }
                    }
                }
                // Each branch that does not use continue reads the next token here.
                token = reader.peek();
            }// end while.
        } catch (UnsupportedEncodingException e) {
            // Every failure throws away the partly built object, so callers only ever see null.
            log.error(null, e);
            data = null;
        } catch (IllegalStateException e) {
            log.error(null, e);
            data = null;
        } catch (IOException e) {
            log.error(null, e);
            data = null;
        } catch (NullPointerException e) {
            log.error(null, e);
            data = null;
        } catch (InstantiationException e) {
            log.error(null, e);
            data = null;
        } catch (IllegalAccessException e) {
            log.error(null, e);
            data = null;
        } finally {
            CloseableUtils.closeQuietly(reader);
        }

        return data;
    }

    /**
     * 이름 stack의 값들을 순서대로 이어붙여 하나의 이름으로 만든다.
     * 
     * @param objNameStack
     * @return 이어붙인 이름, stack이 비어 있으면 null
     */
    private String buildStackName(Stack<String> objNameStack) {
        String objName;
        if (objNameStack.isEmpty()) {
            objName = null;
        } else {
            // The Stack iterator goes from bottom to top, so ['{', 'a', '{'] gives "{a{".
            Iterator<String> iter = objNameStack.iterator();

            StringBuilder sb = new StringBuilder(objNameStack.size() * 16);
            while (iter.hasNext()) {
                sb.append(iter.next());
            }
            objName = sb.toString();
        }
        return objName;
    }

    /**
     * Pops the top entry only when it is a field name and not a '{' or '[' marker, which removes
     * the name that introduced a value once that value is done.
     */
    private void removePreviouseStackNameIfNeeded(Stack<String> objNameStack) {
        if (!objNameStack.isEmpty()) {
            String previousName = objNameStack.lastElement();
            if (!(previousName.equals("[") || previousName.equals("{"))) {
                objNameStack.pop();
            }
        }
    }

    private boolean populateElementProperty(Object currentObj, JsonMappingNode xNode, String name, String value) {
        // Maps the JSON field name to a property through the current node. A blank mapping means
        // the field is ignored and the method returns false.
        String attrName = xNode.getValuePropertyName(name);
        if (CompactStringUtils.isBlank(attrName)) {
            return false;
        }

        DataMapperUtils.setProperty(currentObj, attrName, value);
        return true;
    }
}
