/*
 * Spring Data repository for User, with one query derived from the loginId property.
 */
package draritor.va.core.repository;

import draritor.va.core.entity.User;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User, Long> {

	User findByLoginId(String loginId);
}
