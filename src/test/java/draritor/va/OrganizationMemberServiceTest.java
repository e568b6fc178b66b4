/*
 * Tests the member service's counts and searches over organization 15000, whose four members are
 * added before each test. One member of another organization, 15001, shares a mobile number with
 * them. The rows differ in status (ACT or INA), in isDelete (null, "0" or "1") and in login id,
 * and each expected number follows from those differences.
 */
package draritor.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import draritor.va.core.entity.Organization;
import draritor.va.core.entity.OrganizationMember;
import draritor.va.core.service.OrganizationMemberService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class OrganizationMemberServiceTest extends ServiceTest {
	@Autowired
	private OrganizationMemberService service;
	/**
	 * Only the id of this organization is set, in addMembers; the list searches receive it as
	 * their criterion.
	 */
	private Organization organization = new Organization();

	@Before
	public void addMembers() {
		organization.setOrganizationId(15000L);
		jdbc.update("INSERT INTO organization (organizationId, organizationCode, name) VALUES"
				+ " (15000, 'ORG5', 'Member CO'), (15001, 'OTH5', 'Other CO')");
		member(15000, 15000, "5001081100", "081100", "ACT", null);
		member(15001, 15000, "5001081101", "081101", "ACT", "0");
		member(15002, 15000, "5001081102", "081102", "ACT", "1");
		member(15003, 15000, "5002081103", "081103", "INA", null);
		member(15004, 15001, "7001081100", "081100", "ACT", "1");
	}

	/**
	 * Writes the member and its organization link under the same id, so one number names both
	 * rows.
	 */
	private void member(long id, long organizationId, String loginId, String mobile, String status, String isDelete) {
		jdbc.update("INSERT INTO member (memberId, loginId, name, mobileNumber) VALUES (?, ?, ?, ?)", id, loginId,
				"Member " + id, mobile);
		jdbc.update("INSERT INTO organization_member (organizationMemberId, organization_id, member_id, status, isDelete)"
				+ " VALUES (?, ?, ?, ?, ?)", id, organizationId, id, status, isDelete);
	}

	@Test
	public void countsMembersOfTheOrganizationByStatusAndDeletion() throws Exception {
		// Members 15000 to 15002 are ACT and all four count when the status is null. Only one
		// member of 15000 has isDelete "1", since the other such row belongs to 15001. Id 0
		// matches no organization and gives 0.
		assertEquals(3, service.countOrganizationMember("ACT", 15000L).intValue());
		assertEquals(4, service.countOrganizationMember(null, 15000L).intValue());
		assertEquals(1, service.getDeletedAcc(15000L).intValue());
		assertEquals(0, service.countOrganizationMember("ACT", 0L).intValue());
	}

	@Test
	public void listsTheOrganizationsMembersByVaNumberSubcodeAndPage() throws Exception {
		// An empty subcode lists all four members. The leading space in " 081102" does not stop
		// the match, and it finds only 5001081102.
		assertEquals(4, service.getOrganizationSubcodeMember("", organization, 0, -1, null).size());
		List<OrganizationMember> found = service.getOrganizationSubcodeMember(" 081102", organization, 0, -1, null);
		assertEquals(1, found.size());
		assertEquals("5001081102", found.get(0).getMember().getLoginId());
		// The last argument "5001" keeps the three login ids that hold it and drops 5002081103.
		assertEquals(3, service.getOrganizationSubcodeMember(null, organization, 0, -1, "5001").size());
		// "0811" matches all four; offset 2 with limit 2 skips two and returns the third and
		// fourth, starting at 5001081102.
		List<OrganizationMember> page = service.getOrganizationSubcodeMember("0811", organization, 2, 2, null);
		assertEquals(2, page.size());
		assertEquals("5001081102", page.get(0).getMember().getLoginId());
	}

	@Test
	public void findsAMemberByMobileNumberWithinTheIssuer() {
		// Mobile 081100 belongs to members of both organizations, and the issuer code chooses
		// between them. An empty mobile number finds nobody and yields null.
		assertEquals(15004L, service.findOrganizationMemberByMobileNumberAndIssuer("081100", "OTH5")
				.getOrganizationMemberId().longValue());
		assertEquals(15000L, service.findOrganizationMemberByMobileNumberAndIssuer("081100", "ORG5")
				.getOrganizationMemberId().longValue());
		assertNull(service.findOrganizationMemberByMobileNumberAndIssuer("", "ORG5"));
	}
}
