package com.obbelix.plateform.config;

import com.obbelix.plateform.services.impl.UserDetailsServiceImpl;
import com.obbelix.plateform.utils.JwtUtil;

import java.security.Principal;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageHeaderAccessor;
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

    private final AuthTokenFilter authTokenFilter;

    /**
     * This instance is separate from the one in the HTTP security chain, and only its
     * authentication method is used here.
     */
    public WebSocketConfig(JwtUtil jwtUtil, UserDetailsServiceImpl userDetailsService) {
        this.authTokenFilter = new AuthTokenFilter(jwtUtil, userDetailsService);
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // The handshake accepts any origin pattern.
        registry.addEndpoint("/ws").setAllowedOriginPatterns("*");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // The simple broker keeps subscriptions in memory and fans messages out to the /topic
        // subscribers.
        registry.enableSimpleBroker("/topic");
        registry.setApplicationDestinationPrefixes("/app");
    }

    @Override
    public void configureClientInboundChannel(ChannelRegistration registration) {
        // Every inbound client frame passes through this interceptor before reaching handlers or
        // the broker.
        registration.interceptors(new ChannelInterceptor() {
            @Override
            public Message<?> preSend(Message<?> message, MessageChannel channel) {
                // The accessor can be null for messages that carry no STOMP headers, hence the
                // check before reading the command.
                StompHeaderAccessor accessor = MessageHeaderAccessor.getAccessor(message, StompHeaderAccessor.class);
                // Only CONNECT frames are inspected; the token is read from the STOMP native
                // header, not from the HTTP handshake.
                if (accessor != null && StompCommand.CONNECT.equals(accessor.getCommand())) {
                    Principal user = authTokenFilter.authentication(accessor.getFirstNativeHeader("Authorization"));
                    if (user != null) {
                        // The principal set on CONNECT becomes the session's user for the frames
                        // that follow.
                        accessor.setUser(user);
                    }
                }
                // The message is returned whether or not a user was found, so a connection without
                // a valid token is still accepted, just anonymously.
                return message;
            }
        });
    }
}
