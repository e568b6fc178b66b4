/*
 * Spring Data repository for SettlementTransactionHeader keyed by Long; its findOne returns null
 * instead of an empty Optional.
 */
package draritor.va.core.repository;

import draritor.va.core.entity.SettlementTransactionHeader;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SettlementHeaderRepository extends JpaRepository<SettlementTransactionHeader, Long> {

	default SettlementTransactionHeader findOne(Long id) {
		return findById(id).orElse(null);
	}
}
