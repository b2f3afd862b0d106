/*
 * Carries the parameters of one query request as public fields: query parameters, paging values, a
 * network geometry type, a custom string, a result option and a resample count. Sets come from the
 * defaults, from a deep copy of another set, or from a single parameter, and standardize() then
 * clamps the paging values. Equality and hashing cover all eight fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 查询参数集合。
 * 
 */
public class QueryParameterSet implements Serializable {
	/**
	 * 版本号。
	 */
	private static final long serialVersionUID = 1L;

	/** 资源文件 Helper */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 查询参数数组。
	 */
	public QueryParameter[] queryParams;

	/**
	 * 起始记录号。
	 */
	public int startRecord;

	/**
	 * 期望返回的记录数。
	 */
    public int expectCount = -1;

    /**
     * 可选参数，当此值为 true 时，则不计算总记录数。
     */
    public boolean ignoreTotalCount = false;

	/**
	 * 网络环境查询类型。
	 */
	public GeometryType networkType;

	/**
	 * 自定义参数。
	 */
	public String customParams;

	/**
	 * 查询返回的结果属性。
	 */
	public QueryOption queryOption;

	/**
	 * 重采样点数。
	 */
    public int resampleExpectCount = -1;

     /**
      * 默认构造函数。
      */
    public QueryParameterSet() {
        // expectCount and resampleExpectCount start at -1 from their field initialisers.
        this.networkType = GeometryType.LINE;
        this.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
    }

    /**
     * 从对象进行复制构造 QueryParameterSet 对象。
     * 
     * @param queryParameterSet
     *            QueryParameterSet 对象。
     */
    public QueryParameterSet(QueryParameterSet queryParameterSet) {
        if (queryParameterSet == null) {
            String msg = resource.getMessage("constructor.argument.null", QueryParameterSet.class.getName());
            throw new IllegalArgumentException(msg);
        }
        // 复制查询参数集合
        if (queryParameterSet.queryParams != null) {
            // The copy gets its own array of the same length, with each non-null element built by
            // QueryParameter's copy constructor and null slots left null.
            this.queryParams = new QueryParameter[queryParameterSet.queryParams.length];
            for (int i = 0; i < queryParameterSet.queryParams.length; i++) {
                if (queryParameterSet.queryParams[i] != null) {
                    this.queryParams[i] = new QueryParameter(queryParameterSet.queryParams[i]);
                }
            }
        }
        // The default constructor is not run here, so a null type or option in the source stays
        // null instead of taking the defaults.
        if (queryParameterSet.networkType != null) {
            this.networkType = queryParameterSet.networkType;
        }
        if (queryParameterSet.queryOption != null) {
            this.queryOption = queryParameterSet.queryOption;
        }
        this.customParams = queryParameterSet.customParams;
        this.startRecord = queryParameterSet.startRecord;
        this.expectCount = queryParameterSet.expectCount;
        this.resampleExpectCount = queryParameterSet.resampleExpectCount;
        this.ignoreTotalCount = queryParameterSet.ignoreTotalCount;
    }

	/**
	 * 从单一的查询变量获取 QueryParameterSet 对象
	 * 
	 * @param queryParameter
	 *            查询参数。
	 */
	public QueryParameterSet(QueryParameter queryParameter) {
		// this() sets the type and option defaults; the parameter itself is stored as given, not
		// copied, and may be null.
		this();
		this.queryParams = new QueryParameter[1];
		this.queryParams[0] = queryParameter;
	}

    /**
     * 将该实体对象进行标准化，使参数值符合要求。
     */
    public void standardize() {
        // Values below 1 become 0, so the default expectCount of -1 turns into 0; values of 1 and
        // above stay as they are.
        if (this.startRecord < 1) {
            this.startRecord = 0;
        }
        if (this.expectCount < 1) {
            this.expectCount = 0;
        }
    }

	@Override
	public int hashCode() {
		// HashCodeBuilder hashes the parameter array element by element, which matches how
		// EqualsBuilder compares it in equals.
		HashCodeBuilder hcb = new HashCodeBuilder(87, 89).append(this.queryParams).append(this.startRecord)
				.append(this.expectCount).append(this.customParams).append(this.resampleExpectCount)
				.append(this.ignoreTotalCount);
		if (this.networkType != null) {
			// Enums are hashed by name, which stays stable across JVM runs, unlike the
			// identity-based enum hashCode; a null type or option is skipped.
			hcb.append(this.networkType.name());
		}
		if (this.queryOption != null) {
			hcb.append(this.queryOption.name());
		}
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof QueryParameterSet)) {
			return false;
		}
		QueryParameterSet rhs = (QueryParameterSet) obj;
		return new EqualsBuilder().append(this.queryParams, rhs.queryParams).append(this.startRecord, rhs.startRecord)
				.append(this.expectCount, rhs.expectCount).append(this.networkType, rhs.networkType)
				.append(this.customParams, rhs.customParams).append(this.queryOption, rhs.queryOption)
				.append(this.resampleExpectCount, rhs.resampleExpectCount)
				.append(this.ignoreTotalCount, rhs.ignoreTotalCount).isEquals();
	}
}
