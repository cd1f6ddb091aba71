/*
 * Boots Spring Boot, whose component scan registers the controller in this package.
 */
package foo.bar.tetctf;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TetCtfApplication {

	public static void main(String[] args) {
		SpringApplication.run(TetCtfApplication.class, args);
	}
}
