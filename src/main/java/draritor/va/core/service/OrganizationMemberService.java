/*
 * Queries organization members: single members by mobile number, login, member id or organization
 * code; counts by status or deletion flag; and a paged list filtered on login id text.
 */
package draritor.va.core.service;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.service.exception.BusinessException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrganizationMemberService {

	@PersistenceContext
	private EntityManager em;

	public OrganizationMember findOrganizationMemberByMobileNumberAndOrgId(String mobileNumber, Long organizationId) {
		// Ordering by the link id means the lowest id wins when one mobile number appears twice in
		// the organization.
		return em.createQuery("from OrganizationMember om where om.organization.organizationId = :org"
				+ " and om.member.mobileNumber = :mobile order by om.organizationMemberId", OrganizationMember.class)
				.setParameter("org", organizationId).setParameter("mobile", mobileNumber)
				.getResultStream().findFirst().orElse(null);
	}

	/**
	 * A null status counts all of the organization's members; the Long count is narrowed with
	 * intValue.
	 */
	public Integer countOrganizationMember(String status, Long organizationId) throws BusinessException {
		String jpql = "select count(om) from OrganizationMember om where om.organization.organizationId = :org";
		if (status != null) {
			jpql += " and om.status = :status";
		}
		TypedQuery<Long> query = em.createQuery(jpql, Long.class).setParameter("org", organizationId);
		if (status != null) {
			query.setParameter("status", status);
		}
		return query.getSingleResult().intValue();
	}

	/**
	 * Counts members whose isDelete holds the text '1', whatever their status.
	 */
	public Integer getDeletedAcc(Long organizationId) {
		return em.createQuery("select count(om) from OrganizationMember om where om.organization.organizationId = :org"
				+ " and om.isDelete = '1'", Long.class).setParameter("org", organizationId).getSingleResult().intValue();
	}

	public List<OrganizationMember> getOrganizationSubcodeMember(String vaNumber, Organization organization, int offset, int limit, String subcode) throws BusinessException {
		// Null arguments become empty text. vaNumber is matched anywhere in the login id and
		// subcode only at its start, so with both null every non-null login id matches.
		String vaFilter = vaNumber == null ? "" : vaNumber.trim();
		String prefix = subcode == null ? "" : subcode.trim();
		// Both patterns test the same login id: vaNumber 123 with subcode 88 keeps 8812345 but
		// drops 1238800.
		TypedQuery<OrganizationMember> query = em.createQuery("from OrganizationMember om"
				+ " where om.organization.organizationId = :org and om.member.loginId like :va and om.member.loginId like :prefix"
				+ " order by om.member.loginId, om.organizationMemberId", OrganizationMember.class)
				.setParameter("org", organization.getOrganizationId()).setParameter("va", "%" + vaFilter + "%")
				.setParameter("prefix", prefix + "%");
		return Paging.page(query, offset, limit);
	}

	public OrganizationMember findOrganizationMemberByMobileNumberAndIssuer(String mobileNumber, String issuer) {
		// The issuer is compared with the organization's code, not its id.
		return em.createQuery("from OrganizationMember om where om.member.mobileNumber = :mobile"
				+ " and om.organization.organizationCode = :issuer order by om.organizationMemberId", OrganizationMember.class)
				.setParameter("mobile", mobileNumber).setParameter("issuer", issuer).getResultStream().findFirst().orElse(null);
	}

	public OrganizationMember getOrganizationMemberByMembershipId(Long memberId) throws BusinessException {
		// The member id is searched across all organizations, so a member of several gets the link
		// with the lowest id.
		return em.createQuery("from OrganizationMember om where om.member.memberId = :member"
				+ " order by om.organizationMemberId", OrganizationMember.class).setParameter("member", memberId)
				.getResultStream().findFirst().orElse(null);
	}

	public OrganizationMember getOrganizationMemberByLoginIdAndOrganization(String loginId, Organization organization) {
		// There is no order by here, so if a login belongs to the organization twice, which link
		// comes back is unspecified.
		return em.createQuery("from OrganizationMember om where om.member.loginId = :loginId"
				+ " and om.organization.organizationId = :orgId", OrganizationMember.class).setParameter("loginId", loginId)
				.setParameter("orgId", organization.getOrganizationId()).getResultStream().findFirst().orElse(null);
	}
}
