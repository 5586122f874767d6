/*
 * Represents one like, with ids, timestamps, deleted and status values, and an optional UserModel.
 * Equality and hashing use only f_id, so two likes with the same f_id count as one in a HashSet
 * whatever their other fields hold.
 */
package com.ixvavo.model;

import java.io.Serializable;

/**
 * 赞数据模型
 */
public class PraiseModel implements Serializable
{
	private static final long serialVersionUID = 5824877074115953577L;
	
	/**
	 * Held by reference and left out of equals and hashCode.
	 */
	private UserModel user;

	private String f_id;

	private String u_id;

	private String fp_id;

	private String fp_created;

	private String fp_updated;

	private String fp_deleted;

	private String fp_status;

	public String getF_id()
	{
		return f_id;
	}

	/**
	 * Changing f_id while the object sits in a hash-based collection changes its hash, so remove
	 * it before the change and add it back after.
	 */
	public void setF_id(String f_id)
	{
		this.f_id = f_id;
	}

	public String getU_id()
	{
		return u_id;
	}

	public void setU_id(String u_id)
	{
		this.u_id = u_id;
	}

	public String getFp_id()
	{
		return fp_id;
	}

	public void setFp_id(String fp_id)
	{
		this.fp_id = fp_id;
	}

	public String getFp_created()
	{
		return fp_created;
	}

	public void setFp_created(String fp_created)
	{
		this.fp_created = fp_created;
	}

	public String getFp_updated()
	{
		return fp_updated;
	}

	public void setFp_updated(String fp_updated)
	{
		this.fp_updated = fp_updated;
	}

	public String getFp_deleted()
	{
		return fp_deleted;
	}

	public void setFp_deleted(String fp_deleted)
	{
		this.fp_deleted = fp_deleted;
	}

	public String getFp_status()
	{
		return fp_status;
	}

	public void setFp_status(String fp_status)
	{
		this.fp_status = fp_status;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PraiseModel))
			return false;
		PraiseModel pm = (PraiseModel) o;
		// Equal when both f_id values are null or both are equal strings; every other field is
		// ignored.
		return this.getF_id() == null ? pm.getF_id() == null : this.getF_id().equals(pm.getF_id());
	}

	@Override
	public int hashCode()
	{
		// A null f_id hashes to 0, matching equals, which treats two null ids as equal.
		return f_id == null ? 0 : f_id.hashCode();
	}

	public UserModel getUser()
	{
		return user;
	}

	public void setUser(UserModel user)
	{
		this.user = user;
	}

}
