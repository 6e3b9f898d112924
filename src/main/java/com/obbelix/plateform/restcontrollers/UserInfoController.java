/*
 * Serves REST endpoints under /api/obbelix for the signed-in user: a public text endpoint, the
 * current principal, a request to delete one's own account, and a user's status looked up by id.
 * The profile and deletion endpoints read the principal from SecurityContextHolder, so
 * authentication must already have filled the security context before they run. Deletion first
 * loads the target user through UserRepository, then compares its username with the principal's,
 * and only then writes the deletion timestamps.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.enums.Status;
import com.obbelix.plateform.models.User;
import com.obbelix.plateform.repositories.UserRepository;
import com.obbelix.plateform.services.impl.UserDetailsImpl;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Cross-origin requests are accepted from any origin for every endpoint in this controller.
 */
@CrossOrigin(origins = "*")
@RestController
@RequestMapping("/api/obbelix")
@Tag(name = "UserInfo APIs")
public class UserInfoController {

	private static final Logger log = LogManager.getLogger(UserInfoController.class);
	
	private final UserRepository userRepository;
	
	public UserInfoController(UserRepository userRepository) {
		this.userRepository = userRepository;
	}

	@Hidden
	@GetMapping("/all")
	public String allAccess() {
		return "Public Content.";
	}

	@Operation(summary = "Current USER Info", description = "Current USER Info")
	@SecurityRequirement(name = "Bearer Authentication")
	@GetMapping("/user/info/profile")
	@PreAuthorize("hasRole('TALENT') or hasRole('ENTREPRISE') or hasRole('EDITOR')or hasRole('RECRUTER') ")
	public UserDetailsImpl profile() {
		SecurityContext context = SecurityContextHolder.getContext();
		Authentication authentication = context.getAuthentication();
		// The cast requires the authentication to carry a UserDetailsImpl principal; any other
		// principal type makes the cast throw ClassCastException.
		UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
		log.info("username: {}", userDetails.getUsername());
		return userDetails;
	}
	
	
	
	@Operation(summary = "Suppression de son propre Compte", description = "Suppression de son propre compte ")
	@PostMapping("/delete")
	@PreAuthorize("hasRole('TALENT') or hasRole('ENTREPRISE')")
	public ResponseEntity<?> requestDeletion (@RequestParam String id){
		
		// The user is looked up before the ownership check, so an unknown id answers 400 with
		// "user n'existe pas !" rather than 403.
		User user=userRepository.findById(id).orElseThrow(()-> new ResponseStatusException(HttpStatus.BAD_REQUEST,"user n'existe pas !"));
		
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
		// Ownership is decided by username equality, so a caller holding TALENT or ENTREPRISE can
		// only schedule deletion of the account whose username matches their own.
		if (!userDetails.getUsername().equals(user.getUsername())) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, "action non autorisée !");
		}
		
		    // The record is not removed here; only two timestamps are stored. A request made at
		    // time T sets deleteTime to T plus 30 days and periodeAfterDelete to T plus 1 day.
		    LocalDateTime deletionTime = LocalDateTime.now().plusDays(30);
		    user.setDeleteTime(deletionTime);
		    LocalDateTime period =LocalDateTime.now().plusDays(1);
		    user.setPeriodeAfterDelete(period);
			userRepository.save(user);
			
			return ResponseEntity.status(HttpStatus.OK)
					.body(new ResponseMessage("Success",Arrays.asList("Demande de suppression","ce compte va être supprimé après 30 jours ")));
					
		
	}
	
	@GetMapping("/status")
	public ResponseEntity<?> getstatus (@RequestParam String id){
		
		Optional<User> getuser = userRepository.findById(id);
		
		    // An unknown id answers 400; otherwise the response body lists "status :" followed by
		    // the enum constant's name.
		    Status status = getuser.orElseThrow(() -> new ResponseStatusException(HttpStatus.BAD_REQUEST, "user n'existe pas !")).getStatus();
			
			return ResponseEntity.status(HttpStatus.OK)
					.body(new ResponseMessage("Success",Arrays.asList("status :",status.toString())));
					
		
	}
	
}
