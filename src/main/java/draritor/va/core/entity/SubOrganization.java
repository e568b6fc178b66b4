/*
 * Maps a row of sub_organization: a generated key and a name. User refers to it through
 * sub_organization_id and loads it eagerly with each user.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sub_organization")
public class SubOrganization implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the insert assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long subOrganizationId;
	private String name;

	public Long getSubOrganizationId() {
		return subOrganizationId;
	}

	public void setSubOrganizationId(Long subOrganizationId) {
		this.subOrganizationId = subOrganizationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
