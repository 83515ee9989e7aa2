CREATE TABLE emergencias (
    id_ INTEGER PRIMARY KEY AUTOINCREMENT,
    ciudad TEXT,
    nombre TEXT,
    "desc" TEXT,
    telefono TEXT,
    celular TEXT,
    indicativo TEXT
);
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Línea única de emergencias', 'Policía, bomberos, ambulancias y tránsito', '123', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Policía Nacional', 'Línea de la Policía', '112', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Bomberos', 'Incendios y rescates', '119', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Cruz Roja', 'Ambulancias y primeros auxilios', '132', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Defensa Civil', 'Desastres y emergencias', '144', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'GAULA', 'Secuestro y extorsión', '165', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Fiscalía CTI', 'Denuncias e investigación criminal', '122', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'ICBF', 'Protección de niños y adolescentes', '141', '', '035');
INSERT INTO emergencias (ciudad, nombre, "desc", telefono, celular, indicativo) VALUES ('5001', 'Línea de la mujer', 'Atención a mujeres víctimas de violencia', '155', '', '035');
