package com.obbelix.plateform.config;

import com.obbelix.plateform.services.impl.UserDetailsServiceImpl;
import com.obbelix.plateform.utils.JwtUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageHeaderAccessor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP over the WebSocket endpoint /ws: clients send to /app/... and subscribe to /topic/...
 * A CONNECT frame with a valid "Authorization: Bearer" header signs the session in as that user.
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

    private static final Logger log = LogManager.getLogger(WebSocketConfig.class);

    private final JwtUtil jwtUtil;
    private final UserDetailsServiceImpl userDetailsService;

    public WebSocketConfig(JwtUtil jwtUtil, UserDetailsServiceImpl userDetailsService) {
        this.jwtUtil = jwtUtil;
        this.userDetailsService = userDetailsService;
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws").setAllowedOriginPatterns("*");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/topic");
        registry.setApplicationDestinationPrefixes("/app");
    }

    @Override
    public void configureClientInboundChannel(ChannelRegistration registration) {
        registration.interceptors(new ChannelInterceptor() {
            @Override
            public Message<?> preSend(Message<?> message, MessageChannel channel) {
                StompHeaderAccessor accessor = MessageHeaderAccessor.getAccessor(message, StompHeaderAccessor.class);
                String header = accessor == null ? null : accessor.getFirstNativeHeader("Authorization");
                if (header != null && header.startsWith("Bearer ") && StompCommand.CONNECT.equals(accessor.getCommand())) {
                    try {
                        UserDetails userDetails = userDetailsService.loadUserByUsername(
                                jwtUtil.getUserNameFromJwtToken(header.substring(7)));
                        accessor.setUser(new UsernamePasswordAuthenticationToken(userDetails, null,
                                userDetails.getAuthorities()));
                    } catch (Exception e) {
                        log.info("Cannot set STOMP user: {}", e.getMessage());
                    }
                }
                return message;
            }
        });
    }
}
