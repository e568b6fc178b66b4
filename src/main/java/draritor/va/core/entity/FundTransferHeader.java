/*
 * Maps the fund_transfer_header table with only its generated id; neither this class nor
 * FundTransferLine maps a relation to the other.
 */
package draritor.va.core.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "fund_transfer_header")
public class FundTransferHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert; null before.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long fundTransferHeaderId;

	public Long getFundTransferHeaderId() {
		return fundTransferHeaderId;
	}

	public void setFundTransferHeaderId(Long fundTransferHeaderId) {
		this.fundTransferHeaderId = fundTransferHeaderId;
	}
}
