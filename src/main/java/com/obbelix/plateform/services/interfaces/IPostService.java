package com.obbelix.plateform.services.interfaces;

import com.obbelix.plateform.models.Post;

import org.springframework.data.domain.Page;

public interface IPostService {

    /**
     * Paged listings by user or by title, driven by the page and size arguments.
     */
    Page<Post> getAllPostsByUser(String userId , int page , int size) throws Exception;
    Page<Post> getAllPostsByTitle(String title , int page , int size) throws Exception;
    Post fetchPostById(String postId) throws Exception;
    Post insertNewPost(Post post) throws Exception;
    boolean deletePost(String id) throws Exception;
    /**
     * id is the reacting profile, idVisiteur the visitor recorded on the post, postId the post. The
     * decrement counterpart takes the same three arguments.
     */
    void incrementNbrReact(String id , String idVisiteur , String postId) throws Exception;
    void decrementNbrReact(String id , String idVisiteur , String postId) throws Exception;

}
