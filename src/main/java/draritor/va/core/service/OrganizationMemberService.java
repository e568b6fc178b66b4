package draritor.va.core.service;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.service.exception.BusinessException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrganizationMemberService {

	@PersistenceContext
	private EntityManager em;

	public OrganizationMember findOrganizationMemberByMobileNumberAndOrgId(String mobileNumber, Long organizationId) {
		return em.createQuery("from OrganizationMember om where om.organization.organizationId = :org"
				+ " and om.member.mobileNumber = :mobile order by om.organizationMemberId", OrganizationMember.class)
				.setParameter("org", organizationId).setParameter("mobile", mobileNumber)
				.getResultStream().findFirst().orElse(null);
	}

	public Integer countOrganizationMember(String status, Long organizationId) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public Integer getDeletedAcc(Long organizationId) {
		throw new UnsupportedOperationException("TODO");
	}

	public List<OrganizationMember> getOrganizationSubcodeMember(String vaNumber, Organization organization, int offset, int limit, String subcode) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public OrganizationMember findOrganizationMemberByMobileNumberAndIssuer(String mobileNumber, String issuer) {
		throw new UnsupportedOperationException("TODO");
	}

	public OrganizationMember getOrganizationMemberByMembershipId(Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("TODO");
	}

	public OrganizationMember getOrganizationMemberByLoginIdAndOrganization(String loginId, Organization organization) {
		throw new UnsupportedOperationException("TODO");
	}
}
