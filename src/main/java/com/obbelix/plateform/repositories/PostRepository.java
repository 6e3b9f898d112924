/*
 * Reads Post documents from MongoDB by author user or by title, either as a full list or as pages
 * sorted by id descending.
 */
package com.obbelix.plateform.repositories;

import com.obbelix.plateform.models.Post;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface PostRepository extends MongoRepository<Post, String> {


    List<Post> findByUser(final String user) throws DataAccessException;

    /**
     * Accepts any Pageable, while the title search below requires a PageRequest.
     */
    Page<Post> findByUserOrderByIdDesc(String user, Pageable pageable) throws DataAccessException;

    /**
     * Matches the title exactly, with case counted.
     */
    Page<Post> findByTitleOrderByIdDesc(String title, PageRequest pageable) throws DataAccessException;
}
