/*
 * Serves post reads, inserts, deletes and reactions through PostRepository. Listing by user or by
 * title returns pages ordered by id descending, and fetching an unknown id returns null. Reactions
 * are kept as the visitor ids in a post's idreacts list: adding a visitor who is already present
 * changes nothing, removing one who is absent leaves the list as it was, and both reaction methods
 * do nothing for an unknown post id.
 */
package com.obbelix.plateform.services.impl;

import com.obbelix.plateform.models.Post;
import com.obbelix.plateform.repositories.PostRepository;
import com.obbelix.plateform.services.interfaces.IPostService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class PostServiceImpl implements IPostService {

    private static final Logger log = LogManager.getLogger(PostServiceImpl.class);

    private final PostRepository postRepository;

    public PostServiceImpl(PostRepository postRepository){
        this.postRepository = postRepository;
    }

    @Override
    public Page<Post> getAllPostsByUser(String userId, int page, int size) throws Exception {
        PageRequest pageRequest = PageRequest.of(page, size);
        // Zero-based page; the newest ids by descending order come first, e.g. page 1 with size 20
        // covers the 21st to 40th posts of that user.
        return postRepository.findByUserOrderByIdDesc(userId, pageRequest);
    }

    @Override
    public Page<Post> getAllPostsByTitle(String title, int page, int size) throws Exception {
        PageRequest pageRequest = PageRequest.of(page, size);
        // The derived query matches the title exactly, unlike the case-insensitive profile
        // searches.
        return postRepository.findByTitleOrderByIdDesc(title, pageRequest);
    }

    @Override
    public Post fetchPostById(String id) throws Exception {
        return this.postRepository.findById(id).orElse(null);
    }

    @Override
    public Post insertNewPost(Post post) throws Exception {
        return postRepository.insert(post);
    }

    @Override
    public boolean deletePost(String id) throws Exception {
        // true once deleteById returns; false only on EmptyResultDataAccessException, which is
        // logged, while other exceptions propagate.
        try{
            this.postRepository.deleteById(id);
            return true;
        }catch (EmptyResultDataAccessException e){
            log.info("CANNOT DELETE POST (NOT FOUND) with ID {}", id);
            log.info(e.getMessage());
            return false;
        }
    }


    @Override
    public void incrementNbrReact(String id,String idVisiteur , String postId) throws Exception {
        Post poste = postRepository.findById(postId).orElse(null);
        if (poste != null) {
            // The contains check keeps each visitor in idreacts at most once, and a repeated
            // reaction also skips the save.
            if (!poste.getIdreacts().contains(idVisiteur)) {
                poste.getIdreacts().add(idVisiteur);
                postRepository.save(poste);
            }
        }
    }

    @Override
    public void decrementNbrReact(String id,String idVisiteur , String postId) throws Exception {
        Post poste = postRepository.findById(postId).orElse(null);
        if (poste != null) {
            // List.remove drops a single occurrence, which is enough because the add above
            // prevents duplicates; the post is saved even when the visitor had not reacted.
            poste.getIdreacts().remove(idVisiteur);
            postRepository.save(poste);
        }

    }
}
