package de.zalronix.contex.security.util;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Stand-in for the host platform's sign-in service: sets Spring Security's context directly.
 */
public class ContexSecurityTool {

	private static final String SYSTEM_USER = "system";

	public static void authenticate(Authentication authentication) {
		SecurityContextHolder.getContext().setAuthentication(authentication);
	}

	public static void authenticateAsSystemUser() {
		authenticate(new UsernamePasswordAuthenticationToken(SYSTEM_USER, null,
				AuthorityUtils.createAuthorityList("ROLE_ADMIN")));
	}

	public static void clearAuthentication() {
		SecurityContextHolder.clearContext();
	}
}
