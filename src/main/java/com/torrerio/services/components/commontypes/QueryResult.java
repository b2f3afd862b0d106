/*
 * Holds one query's answer: the total match count, the recordsets returned, a custom response
 * string and the number of records returned this time. A fresh result starts with an empty
 * recordset array, and the copy constructor copies the fields shallowly. Equality and hashing
 * cover all four fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 查询结果集合
 * 
 */
public class QueryResult implements Serializable {
	private static final long serialVersionUID = 9144341765992006935L;
	/** 资源文件 Helper */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 查询结果的总数。
	 */
	public int totalCount;

	/**
	 * 查询结果的具体记录。
	 */
	public Recordset[] recordsets;

	/**
	 * 用户自定义的响应。
	 */
	public String customResponse;

	/**
	 * 当前返回的记录数。
	 */
	public int currentCount;

    /**
     * 默认构造函数。
     */
    public QueryResult() {
        // An empty array rather than null lets callers loop over recordsets without a null check.
        this.recordsets = new Recordset[0];
    }

    /**
     * 从一个对象构造 QueryResult 对象。
     * 
     * @param queryResult
     *            要构造的 QueryResult 对象。
     */
    public QueryResult(QueryResult queryResult) {
        if (queryResult == null) {
            String msg = resource.getMessage("constructor.argument.null", QueryResult.class.getName());
            throw new IllegalArgumentException(msg);
        }
        this.totalCount = queryResult.totalCount;
        this.customResponse = queryResult.customResponse;
        this.currentCount = queryResult.currentCount;
        // Only the reference is copied, so both results share one array, and a change to an
        // element shows in both.
        this.recordsets = queryResult.recordsets;
    }

	@Override
	public int hashCode() {
		// The recordsets array is hashed element by element, consistent with the comparison in
		// equals below.
		return new HashCodeBuilder(91, 93).append(this.totalCount).append(this.recordsets)
				.append(this.customResponse).append(this.currentCount).toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof QueryResult)) {
			return false;
		}
		QueryResult rhs = (QueryResult) obj;
		return new EqualsBuilder().append(this.totalCount, rhs.totalCount).append(this.recordsets, rhs.recordsets)
				.append(this.customResponse,rhs.customResponse).append(this.currentCount,rhs.currentCount).isEquals();
	}
}
