/*
 * Spring Data repository for TransactionHeader keyed by Long; findOne unwraps findById to the
 * entity or null.
 */
package draritor.va.core.repository;

import draritor.va.core.entity.TransactionHeader;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransactionHeaderRepository extends JpaRepository<TransactionHeader, Long> {

	default TransactionHeader findOne(Long id) {
		return findById(id).orElse(null);
	}
}
