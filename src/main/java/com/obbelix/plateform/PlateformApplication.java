/*
 * Boots the Spring application and, once the context has started, makes sure each of the four
 * ERole values has a stored Role, inserting only the missing ones. Spring calls run after startup
 * because the class implements CommandLineRunner. That check-then-save order lets restarts leave
 * existing roles alone and avoids duplicates. The annotations also switch on scheduled tasks and
 * bind FileStorageProperties from configuration.
 */
package com.obbelix.plateform;

import com.obbelix.plateform.enums.ERole;
import com.obbelix.plateform.models.Role;
import com.obbelix.plateform.properties.FileStorageProperties;
import com.obbelix.plateform.repositories.RoleRepository;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAutoConfiguration
@EnableScheduling
@EntityScan(basePackages = {"com.obbelix.plateform.models"})
@EnableConfigurationProperties({
		FileStorageProperties.class
})
@SpringBootApplication
public class PlateformApplication implements CommandLineRunner {

	// Used only for the startup banner lines in run.
	private static final Logger log = LogManager.getLogger(PlateformApplication.class);

	@Autowired
	private RoleRepository roleRepository;

	public static void main(String[] args) {
		SpringApplication.run(PlateformApplication.class, args);
	}

	@Override
	public void run(String... args) throws Exception {

		log.info(" \n ################################################################################################### ");
		log.info(" \n ################################# INIT ROLES ################################# ");

		// All four Role objects are built up front, but each is saved only when its lookup finds
		// nothing.
		Role entreprise = new Role(ERole.ROLE_ENTREPRISE);
		Role talent = new Role(ERole.ROLE_TALENT);
		Role editor = new Role(ERole.ROLE_EDITOR);
		Role recruter = new Role(ERole.ROLE_RECRUTER);

		// Each role gets its own findByName check, so a database missing only ROLE_EDITOR receives
		// just that one insert. A new ERole constant is not seeded unless a matching block is
		// added here.
		if(!(roleRepository.findByName(ERole.ROLE_ENTREPRISE).isPresent()))
			roleRepository.save(entreprise);

		if(!(roleRepository.findByName(ERole.ROLE_TALENT).isPresent()))
			roleRepository.save(talent);

		if(!(roleRepository.findByName(ERole.ROLE_EDITOR).isPresent()))
			roleRepository.save(editor);

		if (!(roleRepository.findByName(ERole.ROLE_RECRUTER).isPresent()))
    		roleRepository.save(recruter);


		// Logged only after seeding, so an exception thrown by the repository ends run before this
		// line.
		log.info(" \n ################################# Spring APP STARTED ################################# ");
	}

}
