package net.daum.mf.common.data.json;

import java.io.StringReader;

/**
 * JSON 데이터를 파싱해, 데이터 맵핑을 정의한 JsonMappingNode의 정보를 통해 객체로 바인딩한다.
 * 
 */
public class JsonDataMapper {

    private JsonMappingNode rootNode;

    /**
     * @param mappingNode
     *            json data root node
     */
    public JsonDataMapper(JsonMappingNode mappingNode) {
        setMappingNode(mappingNode);
    }

    /**
     * @param mappingNode
     *            json data root node
     */
    public final void setMappingNode(JsonMappingNode mappingNode) {
        this.rootNode = mappingNode;
    }

    /**
     * url로 부터 데이터를 받아 파싱해서 맵핑함
     * 
     * @param url
     * @return 파싱된 데이터 객체
     */
    public Object parseWithUrl(String url) {
        JsonDataMapperParser mapper = new JsonDataMapperParser(rootNode);
        Object obj = mapper.parseWithUrl(url, null);
        return obj;
    }

    /**
     * url로 부터 데이터를 받아 파싱해서 맵핑함
     * 
     * @param url
     * @param charset
     *            response의 charset
     * @param isStrictLenient
     * @return 파싱된 데이터 객체
     */
    public Object parseWithUrl(String url, String charset, boolean isStrictLenient) {
        JsonDataMapperParser mapper = new JsonDataMapperParser(rootNode);
        Object obj = mapper.parseWithUrl(url, charset, null, isStrictLenient);
        return obj;
    }

    /**
     * url로 부터 데이터를 받아 파싱해서 맵핑함
     * 
     * @param url
     * @param charset
     *            response의 charset
     * @param userAgent
     * @param isStrictLenient
     * @return 파싱된 데이터 객체
     */
    public Object parseWithUrl(String url, String charset, String userAgent, boolean isStrictLenient) {
        JsonDataMapperParser mapper = new JsonDataMapperParser(rootNode);
        Object obj = mapper.parseWithUrl(url, charset, userAgent, isStrictLenient);
        return obj;
    }

    /**
     * json string을 파싱해서 맵핑함
     * 
     * @param data
     *            json 문자열 데이터
     * @param isStrictLenient
     * @return 파싱된 데이터 객체
     */
    public Object parseString(String data, boolean isStrictLenient) {
        JsonDataMapperParser mapper = new JsonDataMapperParser(rootNode);
        Object obj = mapper.parseWithJsonReader(new StringReader(data), isStrictLenient);
        return obj;
    }

}
