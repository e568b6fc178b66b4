package draritor.va.core.service;

import java.util.List;

import javax.persistence.Query;

import org.hibernate.transform.Transformers;

/** The services' paging: the rows of a query from offset, at most limit, where a limit of -1 gives all. */
class Paging {

	@SuppressWarnings("unchecked")
	static <T> List<T> page(Query query, int offset, int limit) {
		query.setFirstResult(offset);
		if (limit >= 0) {
			query.setMaxResults(limit);
		}
		return query.getResultList();
	}

	/** A page of the query's rows as beans filled by the column aliases. */
	@SuppressWarnings("deprecation")
	static <T> List<T> beans(Query query, int offset, int limit, Class<T> beanClass) {
		query.unwrap(org.hibernate.query.Query.class).setResultTransformer(Transformers.aliasToBean(beanClass));
		return page(query, offset, limit);
	}
}
