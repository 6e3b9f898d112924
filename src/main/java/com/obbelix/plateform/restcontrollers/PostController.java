/*
 * Exposes REST endpoints for posts: creating a post with up to ten optional media files, paging a
 * user's posts or posts matching a skill, fetching or deleting one post by id, streaming a stored
 * post file back as a download, and adding or removing a visitor's react. Each endpoint checks its
 * request parameters, delegates persistence to the post service and answers with a status code
 * plus either the data or a ResponseMessage. uploadFile places each uploaded file under a per-user
 * dated folder through the file storage service and records its download path on the post. The
 * react endpoints also look up a profile through the personal profile service before touching the
 * post.
 */
package com.obbelix.plateform.restcontrollers;

import com.obbelix.plateform.dto.ResponseMessage;
import com.obbelix.plateform.models.PersonalProfil;
import com.obbelix.plateform.models.Post;
import com.obbelix.plateform.models.UploadFileResponse;
import com.obbelix.plateform.services.impl.FileStorageService;
import com.obbelix.plateform.services.interfaces.IPersonalProfilService;
import com.obbelix.plateform.services.interfaces.IPostService;
import com.obbelix.plateform.utils.TimestampUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@CrossOrigin(origins = "*")
@Tag(name = "Posts APIs")
@RestController
@RequestMapping("/api/obbelix/postes")
public class PostController {

	/**
	 * Error paths below log at info level with only the exception message, not the stack trace.
	 */
	private static final Logger log = LogManager.getLogger(PostController.class);

	private final IPostService postService;

	private final FileStorageService fileStorageService;

	private final IPersonalProfilService personalProfilService;

	/**
	 * A relative path, so it resolves against the process working directory; uploadFile builds
	 * each file's folder beneath it and uses its normalized absolute form as the containment
	 * boundary.
	 */
	private static final String UPLOAD_DIRECTORY_PATH = "../OBBELIX/Uploads/Postes/"; // Répertoire de téléchargement

	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; createPost rejects a file only when its size is
	 * strictly greater, so a file of exactly this size passes.
	 */
	private static final long MAX_FILE_SIZE = 10 * 1024 * 1024; // 10 Mo

	/**
	 * Dependencies arrive through this constructor and are held in final fields, so the controller
	 * keeps no per-request state.
	 */
	public PostController(IPostService postService, FileStorageService fileStorageService,
			IPersonalProfilService personalProfilService) {
		this.personalProfilService = personalProfilService;
		this.postService = postService;
		this.fileStorageService = fileStorageService;
	}

	/**
	 * Compared by exact string equality against the content type each multipart part declares, so
	 * a part with a null content type, or a variant such as image/jpg, is rejected.
	 */
	private static final List<String> ALLOWED_FILE_TYPES = Arrays.asList("image/jpeg", "image/png", "video/mp4");

	/**
	 * Stores the file under a per-user, per-date, per-timestamp directory.
	 */
	protected UploadFileResponse uploadFile(MultipartFile file, String user) {

		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The 'Z' is a literal letter, not a zone conversion; both strings use the JVM default
		// time zone, and this one contains spaces that become part of the folder name.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HHmmss SSS'Z'").format(new Date());
		// Layout is base/user/date/timestamp/, giving each call its own millisecond-stamped folder
		// unless two calls for one user fall in the same millisecond.
		Path uploadDirectoryPath = Paths.get(UPLOAD_DIRECTORY_PATH + user + "/" + date + "/" + timestamp + "/");
		Path baseDirectoryPath = Paths.get(UPLOAD_DIRECTORY_PATH).toAbsolutePath().normalize();
		// Normalizing removes '..' segments before the prefix test, so a user value such as
		// ../other resolves outside the base and is refused; Path.startsWith compares whole name
		// elements, not characters.
		if (!uploadDirectoryPath.toAbsolutePath().normalize().startsWith(baseDirectoryPath)) {
			throw new IllegalArgumentException("Invalid user for upload directory");
		}
		// The response id comes from TimestampUtils and is independent of the folder timestamp
		// computed above.
		String id = TimestampUtils.computeISO8601Timestamp();
		String fileName = fileStorageService.storeFile(file, uploadDirectoryPath);
		// Mirrors the folder layout starting at /Postes/, with a double slash appended after the
		// file name; this string is what is stored on the post.
		String fileDownloadUri = "/" + "Postes/" + user + "/" + date + "/" + timestamp + "/" + fileName + "//";
		// Content type and size are taken from the incoming part, not from the stored copy.
		return new UploadFileResponse(id, fileName, fileDownloadUri, file.getContentType(), file.getSize());
	}

	/**
	 * Checks run in this order: userId, file count, each file's size and type, then post type; all
	 * of them finish before any file is written, so a rejected request stores nothing.
	 */
	@Operation(summary = "Create Post + (** Upload Multiple-Files **)")
	@SecurityRequirement(name = "Bearer Authentication")
	@PostMapping(value = "/create-post", consumes = { "multipart/form-data" })
	public ResponseEntity<?> createPost(

			@RequestPart(name = "files", required = false) @Parameter(name = "File", required = false) MultipartFile[] files,

			@RequestParam(name = "userId", required = true) String userId,

			@RequestParam(name = "title", required = true) String title,

			@RequestParam(name = "desc", required = true) String desc,

			@RequestParam(name = "category", required = true) String category,

			@RequestParam(name = "type", required = true) String type)

			throws Exception {
		try {

			// Assert throws IllegalArgumentException, which the catch below turns into the generic
			// 400 response instead of this message.
			Assert.notNull(userId, "UserId CANNOT BE NULL !!");
			Assert.isTrue(!userId.trim().isEmpty(), "UserId CANNOT BE EMPTY !!");

			if (files != null && files.length > 0) {

				// More than ten parts gives 417 Expectation Failed; exactly ten is allowed.
				if (files.length > 10)
					return ResponseEntity.status(HttpStatus.EXPECTATION_FAILED)
							.body(new ResponseMessage("FAIL", Arrays.asList("max 10 Files")));

				else {
					// Returns on the first failing file; size is tested before type, so an
					// oversized file of a wrong type reports the size error.
					for (MultipartFile file : files) {
						if (file.getSize() > MAX_FILE_SIZE) {
							// Si une des photos est de plus de 10 Mo, retourner une erreur 417
							return ResponseEntity.status(HttpStatus.EXPECTATION_FAILED).body(new ResponseMessage(
									"FAIL", Arrays
											.asList("One or more uploaded files exceed the maximum allowed size (10MB).")));

						}

						else if (!ALLOWED_FILE_TYPES.contains(file.getContentType())) {

							return ResponseEntity.status(HttpStatus.EXPECTATION_FAILED)
									.body(new ResponseMessage("FAIL", Arrays.asList(
											"One or more uploaded files are not allowed types (PNG/JPEG/MP4).")));

						}
					}

				}
			}

			Post post = new Post();

			// Case-insensitive, e.g. talent or Talent both map to TALENT; any other value returns
			// 400 before files are uploaded.
			switch (type.toUpperCase()) {
			case "TALENT":
				post.setType(Post.PostType.TALENT);
				break;
			case "ENTREPRISE":
				post.setType(Post.PostType.ENTREPRISE);
				break;
			default:
				return ResponseEntity.status(HttpStatus.BAD_REQUEST)
						.body(new ResponseMessage("FAIL", Arrays.asList("TYPE NOT DEFINED !")));
			}

			post.setCategory(category);
			post.setTitle(title);
			post.setDesc(desc);
			post.setUser(userId);
			// A post without files never calls setFiles, so its files field keeps whatever default
			// Post gives it.
			if (files != null && files.length > 0) {

				// Uploads run in array order, one folder per file; if any upload throws, the
				// exception reaches the catch and insertNewPost is skipped.
				List<UploadFileResponse> uploadedFiles = Arrays.asList(files).stream().map(file -> uploadFile(file, userId))
						.collect(Collectors.toList());
				post.setFiles(uploadedFiles);
			}
			// Reached only after every upload has succeeded.
			postService.insertNewPost(post);
			log.info(post);
			return ResponseEntity.status(HttpStatus.CREATED)
					.body(new ResponseMessage("SUCCESS", Arrays.asList("POST CREATED SUCCESSFULLY !")));
		} catch (Exception e) {
			// Every exception, including the Assert failures and the IllegalArgumentException from
			// uploadFile, is logged and falls through to the 400 below, so this method never
			// actually propagates one despite its throws clause.
			log.info("Error in Creating Post : {}", e.getMessage());

		}
		return ResponseEntity.status(HttpStatus.BAD_REQUEST)
				.body(new ResponseMessage("FAIL", Arrays.asList("Oops Something Wrong... ! ")));
	}

	/**
	 * page is zero-based with default 0 and size defaults to 100; both go to the service without
	 * range checks, and any exception yields 500 with an empty body.
	 */
	@Operation(summary = "Get Posts by User ID in Pages ORDER BY ID DESC")
	@SecurityRequirement(name = "Bearer Authentication")
	@GetMapping("/all/by-user")
	public ResponseEntity<Page<Post>> fetchPostsByUserOrderByIdDesc(
			@RequestParam(name = "userId", required = true) String userId, @RequestParam(defaultValue = "0") int page,
			@RequestParam(defaultValue = "100") int size) throws Exception {

		try {
			Assert.notNull(userId, "UserId CANNOT BE NULL !!");
			Assert.isTrue(!userId.trim().isEmpty(), "UserId CANNOT BE EMPTY !!");

			Page<Post> posts = postService.getAllPostsByUser(userId, page, size);
			return ResponseEntity.status(HttpStatus.OK).body(posts);

		} catch (Exception e) {
			log.info("Error Fetching Posts By User : {}", e.getMessage());
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * The request parameter is named skill but binds to title and is upper-cased before the
	 * lookup, so java is queried as JAVA; errors give 500 with no body.
	 */
	@Operation(summary = "Get Posts by skill in Pages ORDER BY ID DESC")
	@SecurityRequirement(name = "Bearer Authentication")
	@GetMapping("/all/by-skill")
	public ResponseEntity<Page<Post>> fetchPostsByTitleOrderByIdDesc(
			@RequestParam(name = "skill", required = true) String title, @RequestParam(defaultValue = "0") int page,
			@RequestParam(defaultValue = "100") int size) throws Exception {
		try {

			Assert.notNull(title, "Title CANNOT BE NULL !!");
			Assert.isTrue(!title.trim().isEmpty(), "Title CANNOT BE EMPTY !!");

			Page<Post> posts = postService.getAllPostsByTitle(title.toUpperCase(), page, size);
			return ResponseEntity.status(HttpStatus.OK).body(posts);

		} catch (Exception e) {
			log.info("Error Fetching Posts By Title : {}", e.getMessage());
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * A null from fetchPostById gives 404 with a ResponseMessage, so the body type differs between
	 * success and failure, hence ResponseEntity<?>.
	 */
	@Operation(summary = "Fetch Post Info By ID")
	@SecurityRequirement(name = "Bearer Authentication")
	@GetMapping("/get-one-by-id")
	public ResponseEntity<?> getPostById(@RequestParam(name = "postId", required = true) String postId) throws Exception {
		try {

			Assert.notNull(postId, "PostId CANNOT BE NULL !!");
			Assert.isTrue(!postId.trim().isEmpty(), "PostId CANNOT BE EMPTY !!");

			Post post = postService.fetchPostById(postId);
			if (post != null)
				return new ResponseEntity<>(post, HttpStatus.OK);
			else
				return ResponseEntity.status(HttpStatus.NOT_FOUND)
						.body(new ResponseMessage("FAIL", Arrays.asList("Post Not FOUND !")));
		} catch (Exception e) {
			log.info("Error Fetching Post By ID : {}", e.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
					.body(new ResponseMessage("FAIL", Arrays.asList("An Error Occured...")));
		}
	}

	/**
	 * The boolean from deletePost chooses the status: true gives 200, false gives 404; exceptions
	 * give 500.
	 */
	@Operation(summary = "Delete Post By ID")
	@SecurityRequirement(name = "Bearer Authentication")
	@DeleteMapping("/delete-one-by-id")
	public ResponseEntity<?> deletePost(@RequestParam(name = "postId", required = true) String postId) throws Exception {
		try {

			Assert.notNull(postId, "PostId CANNOT BE NULL !!");
			Assert.isTrue(!postId.trim().isEmpty(), "PostId CANNOT BE EMPTY !!");

			if (postService.deletePost(postId)) {
				return ResponseEntity.status(HttpStatus.OK)
						.body(new ResponseMessage("SUCCESS", Arrays.asList("Post DELETED Successfully !")));
			} else {
				return ResponseEntity.status(HttpStatus.NOT_FOUND)
						.body(new ResponseMessage("FAIL", Arrays.asList("Post Not FOUND !")));
			}
		} catch (Exception e) {
			log.info("Error DELETING Post By ID : {}", e.getMessage());
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
					.body(new ResponseMessage("FAIL", Arrays.asList("Failed to DELETE Post!")));
		}
	}

	/**
	 * Unlike the other endpoints there is no surrounding try, so an exception from
	 * loadFileAsResource leaves this method unhandled here.
	 */
	@Operation(summary = "find File By Dynamic PATH")
	@SecurityRequirement(name = "Bearer Authentication")
	@ResponseBody
	@GetMapping("/get-post-file")
	public ResponseEntity<Resource> downloadReportFile(HttpServletRequest request,
			@RequestParam(name = "fileDownloadUriReport", required = true) String fileDownloadUriReport)
			throws Exception {

		// Load file as Resource

		Resource resource = fileStorageService.loadFileAsResource(fileDownloadUriReport);

		// Try to determine file's content type
		String contentType = null;
		try {
			// The servlet container maps the file name's extension to a MIME type, e.g. .png to
			// image/png, and returns null for unknown ones; getFile throws IOException when the
			// resource has no file behind it, leaving contentType null.
			contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
		} catch (IOException ex) {
			log.info("Could not determine file type.");
		}

		// Fallback to the default content type if type could not be determined
		if (contentType == null) {
			contentType = "application/octet-stream";
		}

		// Content-Disposition attachment makes browsers download the file rather than display it,
		// under the resource's own file name.
		return ResponseEntity.ok().contentType(MediaType.parseMediaType(contentType))
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
				.body(resource);
	}

	/**
	 * profileId must name an existing personal profile and postId an existing post, otherwise 404;
	 * idVisiteur is the id recorded in the post's react list and checked for duplicates.
	 */
	@Operation(summary = "Augmente le nombre des reacts")
	@SecurityRequirement(name = "Bearer Authentication")
	@PutMapping("/Augmente-nombre-reacts")
	public ResponseEntity<?> incrementNbrReact(@RequestParam(name = "profileId", required = true) String id,
			@RequestParam(name = "idVisiteur", required = true) String idVisiteur,
			@RequestParam(name = "postId", required = true) String postId)

			throws Exception {
		try {

			PersonalProfil profile = personalProfilService.fetchPersonalProfilById(id);

			Post post = postService.fetchPostById(postId);

			if (profile != null && post != null) {

				// Linear scan using idVisiteur.equals, so null entries in the list are tolerated;
				// a match returns 400 and the visitor is not added again.
				for (String reactedId : post.getIdreacts()) {

					if (idVisiteur.equals(reactedId))

						return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ResponseMessage("FAIL",
								Arrays.asList("This Profil has already liked this poste !")));
				}

				// not reacted yet: add the visitor to the post's reacts list

				post.getIdreacts().add(idVisiteur);

				// The add above changes only this loaded Post object and is not saved here; the
				// stored change comes from this service call, which receives all three ids.
				postService.incrementNbrReact(id, idVisiteur, postId);

				return ResponseEntity.status(HttpStatus.OK)
						.body(new ResponseMessage("SUCCESS", Arrays.asList("Added Successfully !")));
			} else {
				return ResponseEntity.status(HttpStatus.NOT_FOUND)
						.body(new ResponseMessage("FAIL", Arrays.asList("Profil Or Post Not FOUND. Please Check it !")));

			}

		} catch (Exception e) {

			// No logging on this path; any exception, such as a NullPointerException from a null
			// react list, becomes a generic 500.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
					.body(new ResponseMessage("FAIL", Arrays.asList("Something Wrong !")));
		}

	}

	/**
	 * Same lookups and 404 as incrementNbrReact, but the visitor must already be in the react
	 * list, otherwise 400.
	 */
	@Operation(summary = "Diminue le nombre des reacts")
	@SecurityRequirement(name = "Bearer Authentication")
	@PutMapping("/Diminue-nombre-reacts")
	public ResponseEntity<?> decrementNbrReact(@RequestParam(name = "profileId", required = true) String id,
			@RequestParam(name = "idVisiteur", required = true) String idVisiteur,
			@RequestParam(name = "postId", required = true) String postId)

			throws Exception {
		try {

			PersonalProfil profile = personalProfilService.fetchPersonalProfilById(id);

			Post post = postService.fetchPostById(postId);

			if (profile != null && post != null) {

				// contains and remove(Object) both use equals; remove drops only the first
				// matching entry.
				if (post.getIdreacts().contains(idVisiteur)) {

					// remove the visitor from the post's reacts list

					post.getIdreacts().remove(idVisiteur);

					// As in incrementNbrReact, the removal above is not saved here; the service
					// call receives all three ids.
					postService.decrementNbrReact(id, idVisiteur, postId);

					return ResponseEntity.status(HttpStatus.OK)
							.body(new ResponseMessage("SUCCESS", Arrays.asList("Deleted Successfully !")));
				} else {
					return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ResponseMessage("FAIL",
							Arrays.asList("This profile doesn't like this post!")));
				}
			}

			else {
				return ResponseEntity.status(HttpStatus.NOT_FOUND)
						.body(new ResponseMessage("FAIL", Arrays.asList("Profil Or Post Not FOUND. Please Check it !")));

			}

		} catch (Exception e) {

			// Exceptions map to 500 without logging.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
					.body(new ResponseMessage("FAIL", Arrays.asList("Something Wrong !")));
		}

	}

}
