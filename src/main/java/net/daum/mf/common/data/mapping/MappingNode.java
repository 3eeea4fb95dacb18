package net.daum.mf.common.data.mapping;

/**
 * Base of a mapping tree node: the bean property name, the data name it is read from (an XML tag
 * or attribute, a JSON key) and, for nodes that map onto an object, the class to create.
 */
public abstract class MappingNode {

    protected String name;

    protected String dataName;

    protected Class<?> cls;

    public MappingNode(String name, String dataName, Class<?> cls) {
        this.name = name;
        this.dataName = dataName;
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    /**
     * Null for value nodes, which carry no class of their own.
     */
    public Class<?> getCls() {
        return cls;
    }

    /**
     * Describes this node, each line starting with prefix.
     */
    public abstract String toString(String prefix);
}
